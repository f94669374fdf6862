/*
 * Drives the coupons screen: loadItems fetches coupons on an IO thread and, on the main thread,
 * maps each loading, error or data state onto the subjects the view observes. Errors reach a
 * one-shot message stream, and data becomes unrevealed coupon items that toggleCouponRevealed
 * rewrites. The basket observables reduce the restaurant repository's basket to a line count or an
 * emptiness flag.
 */
package pl.evtario.pizzahut.ui.coupons

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import pl.evtario.pizzahut.api.Coupon
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.CouponsRepository
import pl.evtario.pizzahut.repository.RestaurantRepository

class CouponsScreenViewModel(private val couponsRepository: CouponsRepository,
                             private val restaurantRepository: RestaurantRepository) : ViewModel() {

    val loadingInProgress = BehaviorSubject.createDefault(false)
    val noCouponsVisible = BehaviorSubject.createDefault(false)
    val screenItems = BehaviorSubject.create<List<CouponScreenItem>>()

    /**
     * Starts as an already-disposed placeholder so onCleared can call dispose even when loadItems
     * never ran.
     */
    private var disposable = Disposables.disposed()

    /**
     * A BehaviorSubject replays its latest value to new subscribers, so resetting it to an empty
     * string keeps a late subscriber from seeing an old message again, because the filter drops
     * the empty value.
     */
    private var message = BehaviorSubject.createDefault("")
    // Emits each non-empty message once, then resets the subject to an empty string
    var messageSingleEvent = message.filter { it.isNotEmpty() }.doOnNext { message.onNext("") }

    fun loadItems() {
        disposable = couponsRepository.getMenu().lce()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val coupons = it.data?.coupons ?: listOf()
                    // True only for a finished, error-free state with no coupons; a loading state
                    // with null data gives false.
                    noCouponsVisible.onNext(coupons.isEmpty() && !it.isLoading && !it.isError)
                    when {
                        it.isLoading -> loadingInProgress.onNext(true)
                        it.isError -> {
                            loadingInProgress.onNext(false)
                            message.onNext(it.requireError.string)
                        }
                        else -> {
                            loadingInProgress.onNext(false)
                            screenItems.onNext(generateScreenItems(coupons))
                        }
                    }
                }
    }

    fun basketProductsCounterObservable(): Observable<Int> {
        return restaurantRepository.orderBasket.map { it.basket.basketLines.size }
    }

    private fun generateScreenItems(newCoupons: List<Coupon>): List<CouponScreenItem> {
        val items = newCoupons.map { CouponScreenItem(it, false) }
        return items
    }

    fun isBasketEmpty(): Observable<Boolean> {
        return restaurantRepository.orderBasket.map { it.basket.basketLines.isEmpty() }
    }

    override fun onCleared() {
        super.onCleared()
        disposable.dispose()
    }

    fun toggleCouponRevealed(item: CouponScreenItem) {
        val list = screenItems.value
        // Matches items by coupon equality and emits a new list in which only the matching item
        // has revealed flipped.
        screenItems.onNext(list.map { if (it.coupon == item.coupon) it.copy(revealed = !it.revealed) else it })
    }

}
