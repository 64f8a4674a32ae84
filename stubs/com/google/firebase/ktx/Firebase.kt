// Stand-in for com.google.firebase:firebase-common-ktx's Firebase object: the receiver of the
// `Firebase.database` extension (see com.google.firebase.database.ktx).
package com.google.firebase.ktx

object Firebase
