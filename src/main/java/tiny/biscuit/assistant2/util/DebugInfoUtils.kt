/*
 * Builds a text block of device details followed by the signed-in Firebase user id, and both
 * public functions return the same text.
 */
package tiny.biscuit.assistant2.util

import android.content.Context
import com.google.firebase.auth.FirebaseAuth

fun getDebugInfo(context: Context): String {

    val deviceInfo = SystemUtils.getDeviceInfo(context)
    val currentUserId = getCurrentUserId()

    return "$deviceInfo\n$currentUserId\n".trimIndent()
}

fun getFeedbackInfo(context: Context): String {
    val deviceInfo = SystemUtils.getDeviceInfo(context)
    val currentUserId = getCurrentUserId()

    return "$deviceInfo\n$currentUserId\n".trimIndent()
}

/**
 * Empty when no user is signed in.
 */
private fun getCurrentUserId() = FirebaseAuth.getInstance().currentUser?.let { it.uid } ?: ""
