// Stand-in for Firebase's InstanceIdResult (see FirebaseInstanceId.kt beside it).
package com.google.firebase.iid

/**
 * A class with only a token; the real InstanceIdResult is an interface that also has getId.
 */
class InstanceIdResult(val token: String)
