/*
 * Throttles events so that the consumer receives at most the latest event from each rate-limit
 * period, delivered on an IO scheduler thread.
 */
package com.brarorex.barista.web.events

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import java.time.Duration
import java.util.concurrent.TimeUnit

class EventRateLimiter<T : Any> (
    rateLimitPeriod: Duration,
    consumer: (T) -> Unit
) {
    private lateinit var emitter: ObservableEmitter<T>

    operator fun invoke(event: T) {
        emitter.onNext(event)
    }

    init {
        Observable.create<T> { emitter = it }
            .observeOn(Schedulers.io())
            .sample(rateLimitPeriod.toMillis(), TimeUnit.MILLISECONDS)
            .subscribe {
                consumer(it)
            }
    }
}
