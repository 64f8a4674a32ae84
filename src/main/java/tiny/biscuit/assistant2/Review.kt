package tiny.biscuit.assistant2

import javax.inject.Qualifier

/** Marks the TtsController that review screens use, beside the one of the floating card. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class Review
