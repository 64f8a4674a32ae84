/*
 * Backup, restore and last-backup-time lookup for a path, each returned as an Rx Observable.
 */
package tiny.biscuit.assistant2.model.backup

import rx.Observable

interface BackupManager {
    fun backup(path: String): Observable<Void>
    fun restore(path: String): Observable<Void>
    fun loadLastBackupTime(path: String): Observable<Long>
}
