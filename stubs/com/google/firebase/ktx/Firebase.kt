// Stand-in for firebase-common-ktx's Firebase object: the receiver of the Firebase extensions.
package com.google.firebase.ktx

object Firebase
