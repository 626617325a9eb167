/*
 * Holds one subscription record. The empty constructor and public fields let getValue fill it, and
 * ProfileActivity reads orderId and purchaseTime from it.
 */
package dorbevio.com.officeridetracker;

public class Subscription {
    public String orderId;
    public String token;


    public long purchaseTime;
    public String expiryDate;

    public Subscription(){}

    public Subscription(String orderId, String token, long purchaseTime, String expiryDate ){
        this.orderId = orderId;
        this.token = token;
        this.purchaseTime = purchaseTime;
        this.expiryDate = expiryDate;
    }

}
