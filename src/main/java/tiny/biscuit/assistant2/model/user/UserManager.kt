package tiny.biscuit.assistant2.model.user

import e.e_2

interface UserManager {
    fun isLogin(): Boolean

    fun fetchUser(): e_2<User>

    fun fetchShareCode(): e_2<String>

    fun updateDisplayName(name: String): e_2<Boolean>

    fun updatePurchaseTime(purchaseDuration: Long): e_2<Boolean>
}
