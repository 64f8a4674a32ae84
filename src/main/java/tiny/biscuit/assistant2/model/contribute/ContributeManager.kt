/*
 * Contract for loading the contributor list as a one-shot Rx stream.
 */
package tiny.biscuit.assistant2.model.contribute

import rx.Observable

interface ContributeManager {
    fun fetchContributors(): Observable<List<Contributor>>
}
