/*
 * Reads the contributesDashboard node from Firebase Realtime Database once and turns it into an
 * Observable that emits a single list of contributors, ordered by times from highest to lowest. If
 * Firebase cancels the read, the Observable emits an error instead.
 */
package tiny.biscuit.assistant2.model.contribute

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import rx.Emitter
import rx.Observable
import rx.functions.Action1

class ContributeManagerImpl : ContributeManager {
    override fun fetchContributors(): Observable<List<Contributor>> {

        // Each subscription starts its own single-value read. BUFFER keeps the one emitted list
        // until the subscriber requests it.
        return Observable.create(Action1<Emitter<List<Contributor>>> { emitter ->
            FirebaseDatabase.getInstance().reference.child("contributesDashboard").addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    // On cancellation subscribers get onError only, with no list and no
                    // completion.
                    emitter.onError(error.toException())
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    val contributors: MutableList<Contributor> = mutableListOf()
                    // A missing node is not an error: it still emits an empty list and completes.
                    if (snapshot.exists()) {
                        snapshot.children.forEach {
                            // Children that deserialize to null are skipped rather than added.
                            it.getValue(Contributor::class.java)?.run {
                                contributors.add(this)
                            }
                        }
                        // Nulls compare as smallest, so descending order puts them last, for
                        // example times 5, 2, null.
                        if (contributors.size > 1) {
                            contributors.sortByDescending { it.times }
                        }
                    }
                    // One list and then completion, so the stream ends after a single emission.
                    emitter.onNext(contributors)
                    emitter.onCompleted()
                }

            })

        }, Emitter.BackpressureMode.BUFFER)
    }
}
