package tiny.biscuit.assistant2.model.backup

import e.e_2

/**
 * All three operations take the backup location as a path string.
 */
interface BackupManager {
    fun backup(path: String): e_2<Void>
    fun restore(path: String): e_2<Void>
    fun loadLastBackupTime(path: String): e_2<Long>
}
