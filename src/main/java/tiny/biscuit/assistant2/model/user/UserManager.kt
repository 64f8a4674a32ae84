/*
 * Declares the user account operations: a login check, plus Rx streams that read the user record
 * or share code and update fields.
 */
package tiny.biscuit.assistant2.model.user

import rx.Observable

interface UserManager {
    fun isLogin(): Boolean

    fun fetchUser(): Observable<User>

    fun fetchShareCode(): Observable<String>

    fun updateDisplayName(name: String): Observable<Boolean>

    fun updatePurchaseTime(purchaseDuration: Long): Observable<Boolean>
}
