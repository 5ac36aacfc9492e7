// Stand-in for Firebase Authentication's FirebaseUser (com.google.firebase:firebase-auth): a plain
// class, not the real library.
package com.google.firebase.auth;

public class FirebaseUser {
}
