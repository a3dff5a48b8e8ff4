// Stand-in for firebase-common's Firebase entry object, which the analytics stand-in hangs off.
package com.google.firebase

object Firebase
