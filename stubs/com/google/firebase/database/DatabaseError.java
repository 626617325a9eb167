/*
 * Stand-in for the Firebase Realtime Database client (not served here): see FirebaseDatabase.
 * The in-memory database never fails a read, so no error is ever handed to a listener.
 */
package com.google.firebase.database;

public class DatabaseError {
}
