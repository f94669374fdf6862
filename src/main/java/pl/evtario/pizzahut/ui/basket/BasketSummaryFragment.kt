/*
 * Shows the basket summary as one RecyclerView list and routes every action on that list to the
 * view model, then to dialogs or navigation. The adapter's binders receive this fragment's
 * handlers as callbacks. Each handler calls the view model and, where a stream comes back, shows
 * or hides loadingLayout on its loading, error and data states. onViewCreated sets up the views
 * first and then subscribes to the view model's screen items, total price, errors and festival
 * quantity. onStart starts delivery time updates and the restaurant and profile refresh; onStop
 * stops the updates again.
 */
package pl.evtario.pizzahut.ui.basket

import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hftopfo.genericadapter.GenericTypedAdapter
import com.jskierbi.bundle_helper.withArgs
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_basket.*
import kotlinx.android.synthetic.main.fragment_basket.view.*
import org.koin.android.architecture.ext.viewModel
import pl.evtario.pizzahut.Const
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.MenuModel
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.ui.MainNavigationInterface
import pl.evtario.pizzahut.ui.basket.binders.BasketSummaryCarNoBinder
import pl.evtario.pizzahut.ui.basket.binders.BasketSummaryDeliveryBinder
import pl.evtario.pizzahut.ui.basket.binders.BasketSummaryDineInBinder
import pl.evtario.pizzahut.ui.basket.binders.BasketSummaryDineInGardenBinder
import pl.evtario.pizzahut.ui.basket.binders.BasketSummaryGroupBottomBinder
import pl.evtario.pizzahut.ui.basket.binders.BasketSummaryGroupLabelBinder
import pl.evtario.pizzahut.ui.basket.binders.BasketSummaryGroupTopBinder
import pl.evtario.pizzahut.ui.basket.binders.BasketSummaryOthersBinder
import pl.evtario.pizzahut.ui.basket.binders.BasketSummaryPriceBinder
import pl.evtario.pizzahut.ui.basket.binders.BasketSummaryProductBinder
import pl.evtario.pizzahut.ui.basket.binders.BasketSummaryPromoCodeBinder
import pl.evtario.pizzahut.ui.basket.binders.BasketSummaryRecommendedBinder
import pl.evtario.pizzahut.ui.basket.binders.BasketSummaryRemoveAllBinder
import pl.evtario.pizzahut.ui.basket.binders.DineInFieldType
import pl.evtario.pizzahut.ui.basket.binders.TAKEOUT_OPTION
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItem
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemPrice
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemProduct
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemRecommended
import pl.evtario.pizzahut.ui.basket.lib.TimePickerFragment
import pl.evtario.pizzahut.ui.basket.lib.TimePickerListener
import pl.evtario.pizzahut.ui.main.MainScreenState
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.observeNonNull
import pl.evtario.pizzahut.util.formatPriceWithCurrency
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.view.InterceptingConstraintLayout
import pl.evtario.pizzahut.view.ext.GuideView
import timber.log.Timber

class BasketSummaryFragment : BaseMainFragment(), TimePickerListener, InterceptingConstraintLayout.OnInterceptTouchListener {
   /**
    * Hides the festival prompt when a touch lands outside its visible area. rawX and rawY are
    * screen coordinates, so they are compared with the global visible rect and not with view-local
    * bounds. It returns false for every touch, whether inside or outside the container.
    */
   override fun onTouchIntercept(ev: MotionEvent): Boolean? {
      val vr = Rect()
      requireView().festivalContainer.getGlobalVisibleRect(vr)
      if (!vr.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
         requireView().festivalContainer.visibility = View.GONE
      }
      return false
   }

   override val screenNameResId: Int = R.string.screen_basket_summary
   override val viewLayoutId: Int = R.layout.fragment_basket

   companion object {
      const val TAG = "BasketScreenFragment"
   }

   /**
    * The view model is supplied by Koin's viewModel delegate and is resolved on first access.
    */
   internal val viewModel: BasketSummaryViewModel by viewModel()
   private lateinit var layoutManager: LinearLayoutManager
   /**
    * The adapter is created with the fragment instance, not with its view, so it can outlive a
    * recreated view. Each binder gets method references back into this fragment, so user actions
    * in list rows end up in the handlers below.
    */
   internal val adapter = GenericTypedAdapter<BasketScreenItem>(
         BasketSummaryGroupTopBinder(),
         BasketSummaryGroupBottomBinder(),
         BasketSummaryProductBinder(::onRemoveProduct, ::onIncreaseQuantity, ::onDecreaseQuantity, ::onChangeProduct),
         BasketSummaryGroupLabelBinder(),
         BasketSummaryRecommendedBinder(::onAddRecommendedToBasket),
         BasketSummaryRemoveAllBinder(::onRemoveAllClicked),
         BasketSummaryDeliveryBinder(::onDeliveryTypeClicked, ::onDeliveryTimeClicked, ::onDeliveryAddressClicked,
               ::onChangeTakeawayOption, ::onApartmentNoEdited),
         BasketSummaryOthersBinder(::onTakeawayCodeEdited),
         BasketSummaryCarNoBinder(::onCarNoEdited),
         BasketSummaryDineInBinder(::onDineInFieldEdited),
         BasketSummaryPromoCodeBinder(::onPromoCodeEdited, ::onPromoCodeSubmit, ::onPromoCodeCanceled),
         BasketSummaryPriceBinder(::onChangePaymentMethod),
         BasketSummaryDineInGardenBinder(::insideOrGardenChanged)
   )
   /**
    * This reads the preference on every access, so it turns false as soon as runTutorial stores
    * the flag.
    */
   private val showTutorial: Boolean
      get() = !tutorialPrefs.getBoolean("basketTutorialPlayed", false)

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      setupViews()
      bindViewModel()
   }

   /**
    * Shows a guide on the app bar, and when its action runs, a second guide on the submit button.
    * The flag is written right after the first guide starts, not when the guides finish, so the
    * tutorial plays only once even if it is interrupted. apply updates the in-memory preferences
    * at once, so later child attachments see showTutorial as false.
    */
   private fun runTutorial() {
      showTutorial(requireView().appBar, getString(R.string.tutorial_basket_first), gravity = GuideView.VerticalGravity.bottom, holePadding = 21, action = {
         showTutorial(requireView().basketScreenSubmit, getString(R.string.tutorial_basket_second), gravity = GuideView.VerticalGravity.top)
      })
      tutorialPrefs.edit().putBoolean("basketTutorialPlayed", true).apply()
   }

   private fun setupViews() {
      requireView().contentContainer.setListener(this)
      requireView().festivalNoButton.setOnClickListener {
         requireView().festivalContainer.visibility = View.GONE
      }

      requireView().festivalYesButton.setOnClickListener {
         // When a festival category id is set, it is passed as a one-element array; otherwise null
         // is passed.
         navigation?.showMenuScreen(false, viewModel.festivalCategoryId?.let { arrayOf(it) })
      }
      requireView().orderAxis.visibility = View.GONE
      requireView().toolbar.setNavigationOnClickListener {
         removeTutorial()
         closeThisScreen()
      }

      // Express dine-in always clears the basket and returns to the main screen. Otherwise the
      // basket is cleared only for DELIVERY with a menu model other than type2, and the screen
      // then closes either way.
      requireView().basketScreenCancel.setOnClickListener {
         if (viewModel.isExpressDineIn()) {
            clearBasket()
            navigation?.closeUntilMainScreen()
         } else {
            if (viewModel.vendor?.menuModel != MenuModel.type2) {
               if (viewModel.currentDeliveryType == DeliveryType.DELIVERY) {
                  clearBasket()
               }
            }
            closeThisScreen()
         }
      }
      layoutManager = LinearLayoutManager(context)
      // This is checked once, during view setup; later changes to the all-day closure do not
      // re-enable or disable the button here.
      requireView().basketScreenSubmit.isEnabled = !viewModel.isClosedAllDay()
      requireView().basketScreenSubmit.setOnClickListener(::onSubmitOrderClicked)

      requireView().basketScreenRecycler.layoutManager = layoutManager
      // setHasStableIds throws once the adapter has observers, which happens when this same
      // adapter was already attached to a previous view of this fragment.
      if (!adapter.hasObservers()) adapter.setHasStableIds(true)
      // With no item animator, replacing adapter.data redraws rows directly, without change
      // animations.
      requireView().basketScreenRecycler.itemAnimator = null
      requireView().basketScreenRecycler.adapter = adapter
      requireView().basketScreenRecycler.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
         override fun onChildViewDetachedFromWindow(view: View) {
         }

         // This runs on every child attachment, but only the first one while the flag is unset
         // starts the tutorial, because the list must have content before the guides are shown.
         override fun onChildViewAttachedToWindow(view: View) {
            if (showTutorial) runTutorial()
         }
      })

   }

   /**
    * Returns to the menu screen when a fragment tagged MenuScreenFragment exists in this fragment
    * manager; otherwise it just steps back once.
    */
   internal fun closeThisScreen() {
      if (fragmentManager?.findFragmentByTag("MenuScreenFragment") != null) {
         navigation?.closeUntilMenuScreen()
      } else {
         navigation?.goBack()
      }
   }

   override fun onStart() {
      super.onStart()
      // Pairs with onChangeProduct, which marks a product for editing before opening product
      // details, so returning here leaves edit mode.
      viewModel.exitEditProductMode()
      // Delivery time updates run only between onStart and onStop.
      viewModel.startUpdateDeliveryTime()
      checkRestaurant()
      QuamerioWrapper.trackEvent("cart_visited")
   }

   /**
    * The profile is loaded only after the restaurant check emits, and once for every emission
    * while the view lifecycle is active.
    */
   internal fun checkRestaurant() {
      viewModel.checkRestaurantUpToDate()
            .bindToLifecycle(viewLifecycleOwner)
            .subscribe {
               loadProfile()
            }

   }

   override fun onStop() {
      viewModel.stopUpdateDeliveryTime()
      hideKeyboard()
      super.onStop()
   }

   /**
    * Asks for confirmation; answering yes clears the basket before the navigation action runs, and
    * answering no does nothing.
    */
   private fun showChangeDeliveryOrAddressPrompt(prompt: Int, navigationAction: () -> Unit) {
      ObservableDialogs.dialogYesNo(requireContext(), message = getString(prompt), yesText = getString(R.string.change), noText = getString(R.string.cancel))
            .bindToLifecycle(this)
            .subscribe { yesClicked ->
               if (yesClicked) {
                  clearBasket()
                  navigationAction()
               }
            }
   }

   /**
    * The view model returns an error message or null. On error the picker stays open so another
    * time can be chosen, and it is dismissed only on success.
    */
   override fun onTimeSet(timePickerFragment: TimePickerFragment, hourOfDay: Int, minute: Int) {
      val error = viewModel.onDeliveryTimeSet(hourOfDay, minute)
      if (error != null) {
         ObservableDialogs.dialogOkError(requireContext(), message = error).bindToLifecycle(this).subscribe()
      } else {
         timePickerFragment.dismiss()
      }
   }

   private fun onApartmentNoEdited(houseNo: String) {
      viewModel.setApartmentNo(houseNo)

   }
   private fun insideOrGardenChanged(dineInGarden : Boolean){
      Timber.e("insideOrGardenChanged $dineInGarden")
      viewModel.setDineInGarden(dineInGarden)
   }
   internal fun onDineInFieldEdited(value: String, type: DineInFieldType) {
      when (type) {
         DineInFieldType.TABLE_NR -> {
            if(value.isNotEmpty()){
               // The table number must be 1–119, 150, 200–230, 300–306, 400–406 or 1000; for
               // example 120 or 231 shows the error dialog and clears the stored number once it is
               // dismissed. Text that is not a whole number also shows the error dialog.
               val tableNr = value.toIntOrNull()
               if(tableNr != null && (tableNr in 1..119 || tableNr == 150 || tableNr in 200..230 || tableNr in 300..306 || tableNr in 400..406 || tableNr == 1000) ){
                  viewModel.setDineInTableNr(value.toIntOrNull())
               }
               else{
                  ObservableDialogs.dialogOkError(requireContext(), message = getString(R.string.error_table_number), title = getString(R.string.pizzahut)).bindToLifecycle(this@BasketSummaryFragment).subscribe {viewModel.setDineInTableNr(null)}
               }
            }
            else{
               viewModel.setDineInTableNr(null)
            }
         }
         // Non-numeric or empty text stores null; for example "4" stores 4 and "x" stores null.
         DineInFieldType.GUEST_COUNT -> viewModel.setDineInGuestCount(value.toIntOrNull())
      }
   }

   private fun onParkingInfoButton() {
         ObservableDialogs.dialogOk(requireContext(), message = getString(R.string.on_parking_info)).bindUntilEvent(this, Lifecycle.Event.ON_STOP).subscribe {}
   }

   private fun onCarNoEdited(value: String) {
      viewModel.setCarNo(value)
   }

   private fun onChangeTakeawayOption(takeawayOption: TAKEOUT_OPTION) {
      viewModel.setTakeAwayPickUpType(takeawayOption)
   }

   /**
    * The dialog subscription ends at ON_STOP. Answering yes clears the basket and closes the
    * screen.
    */
   private fun onRemoveAllClicked() {
      ObservableDialogs.dialogYesNo(requireContext(), message = getString(R.string.order_cancel_question)).bindUntilEvent(this, Lifecycle.Event.ON_STOP).subscribe {
         if (it) {
            clearBasket()
            closeThisScreen()
         }
      }
   }

   internal fun clearBasket() {
      viewModel.clearBasket()
      QuamerioWrapper.trackEvent("cart_cleared")
   }

   /**
    * Answering no is mapped to an lce stream carrying -1, so it reaches the data branch, hides
    * loading and leaves the screen open. Only a data value of 0 from removeProduct closes the
    * screen.
    */
   private fun onRemoveProduct(item: BasketScreenItemProduct) {
      ObservableDialogs.dialogYesNo(requireContext(), message = getString(R.string.basket_remove_product_confirm))
            .switchMap {
               when (it) {
                  true -> viewModel.removeProduct(item)
                  else -> Flowable.just(-1).lce()
               }
            }
            .bindToLifecycle(this)
            .subscribe {
               when {
                  it.isLoading -> loadingLayout.showLoading()
                  it.isError -> {
                     loadingLayout.hideLoading()
                     showNetworkError(it.requireError.string)
                  }
                  else -> {
                     loadingLayout.hideLoading()
                     if (it.data == 0) {
                        closeThisScreen()
                     }
                  }
               }
            }
   }

   /**
    * The quantity change reports through the same loading and error handling as the other basket
    * streams; the new list itself arrives through screenItems.
    */
   private fun onIncreaseQuantity(item: BasketScreenItemProduct) {
      viewModel
            .increaseQuantityProduct(item)
            .bindToLifecycle(this)
            .subscribe {
               when {
                  it.isLoading -> loadingLayout.showLoading()
                  it.isError -> {
                     loadingLayout.hideLoading()
                     showNetworkError(it.requireError.string)
                  }
                  else -> {
                     loadingLayout.hideLoading()
                  }
               }
            }
   }

   /**
    * This mirrors onIncreaseQuantity, with the view model lowering the quantity instead.
    */
   private fun onDecreaseQuantity(item: BasketScreenItemProduct) {
      viewModel
            .decreaseQuantityProduct(item)
            .bindToLifecycle(this)
            .subscribe {
               when {
                  it.isLoading -> loadingLayout.showLoading()
                  it.isError -> {
                     loadingLayout.hideLoading()
                     showNetworkError(it.requireError.string)
                  }
                  else -> {
                     loadingLayout.hideLoading()
                  }
               }
            }
   }

   /**
    * Marks the product for editing before opening its details; onStart later clears this mode.
    */
   private fun onChangeProduct(item: BasketScreenItemProduct) {
      viewModel.setProductToEdit(item)
      navigation?.showProductDetailsScreen(false)
   }

   /**
    * After confirmation (which also clears the basket), all screens are closed and the next screen
    * depends on the order type. For example, DELIVERY opens the main screen with the restaurant
    * map, while TAKEAWAY and TAKEOUT open the main screen in FETCH_LOCATION_ADDRESS state.
    */
   private fun onDeliveryTypeClicked() {
      showChangeDeliveryOrAddressPrompt(R.string.change_delivery_type_prompt) {
         navigation?.closeAllScreens()

         if (viewModel.isExpressDineIn()) {
            navigation?.showMainScreen(MainScreenState.FETCH_LOCATION_ADDRESS)
         } else {
            when (viewModel.currentDeliveryType) {
               DeliveryType.DELIVERY -> {
                  navigation?.showMainScreen()
                  navigation?.showRestaurantsMap()
               }
               DeliveryType.TAKEAWAY -> navigation?.showMainScreen(MainScreenState.FETCH_LOCATION_ADDRESS)
               DeliveryType.TAKEOUT -> navigation?.showMainScreen(MainScreenState.FETCH_LOCATION_ADDRESS)
               DeliveryType.DINE_IN -> {
                  viewModel.clearBasket()
                  navigation?.showMainScreen()
               }
            }
         }
      }
   }


   /**
    * The checks run in order: all-day closure sends the user to the restaurant list, a time past
    * closing only shows an error, and otherwise the picker opens preset to the current delivery
    * time.
    */
   private fun onDeliveryTimeClicked() {

      if(viewModel.isClosedAllDay()){
         navigation?.closeUntilMainScreen()
         navigation?.showRestaurantListScreen()
         return
      }
      if (viewModel.isAfterCloseHour()) {
         ObservableDialogs.dialogOkError(requireContext(), message = getString(R.string.time_picking_restaurant_closed))
               .bindToLifecycle(loadingLayout)
               .subscribe()
         return
      }
      val (hour, minutes) = viewModel.getDeliveryTime()
      val timePickerFragment = TimePickerFragment().withArgs("ARG_HOUR" to hour, "ARG_MINUTES" to minutes)
      // Links the picker to this fragment, which implements TimePickerListener and receives
      // onTimeSet.
      timePickerFragment.setTargetFragment(this, 0)
      fragmentManager?.let {
         timePickerFragment.show(it, "TimePickerFragment")
      }
   }

   /**
    * After confirmation, DELIVERY goes to address lookup, TAKEOUT and TAKEAWAY go to the
    * restaurant map, and DINE_IN goes to the restaurant list in dine-in mode.
    */
   private fun onDeliveryAddressClicked() {
      showChangeDeliveryOrAddressPrompt(R.string.change_delivery_address_prompt) {
         navigation?.closeAllScreens()
         when (viewModel.currentDeliveryType) {
            DeliveryType.DELIVERY -> navigation?.showMainScreen(MainScreenState.FETCH_LOCATION_ADDRESS)
            DeliveryType.TAKEOUT, DeliveryType.TAKEAWAY -> {
               navigation?.showMainScreen()
               navigation?.showRestaurantsMap()
            }
            DeliveryType.DINE_IN -> navigation?.showRestaurantListScreen(isDineIn = true)
         }
      }
   }

   private fun onPromoCodeEdited(value: String) {
      viewModel.onPromoCodeEdited(value)
   }

   private fun onTakeawayCodeEdited(value: String) {
      viewModel.setTakeawayCode(value)
   }

   private fun onPromoCodeSubmit(code: String) {
      // This is bound to loadingLayout, so the subscription follows that view's attachment rather
      // than the fragment lifecycle.
      viewModel.onPromoCodeSubmit(code).bindToLifecycle(loadingLayout).subscribe {
         when {
            it.isLoading -> loadingLayout.showLoading()
            it.isError -> {
               loadingLayout.hideLoading()
               showNetworkError(it.requireError.string)
            }
            else -> {
               loadingLayout.hideLoading()
            }
         }
      }
   }

   private fun onPromoCodeCanceled() {
      // Answering no switches to an empty stream, so the subscriber receives nothing and the
      // loading state is never touched.
      ObservableDialogs.dialogYesNo(loadingLayout.context, message = getString(R.string.promo_cancel_prompt))
            .bindToLifecycle(loadingLayout)
            .switchMap {
               when (it) {
                  true -> viewModel.cancelPromo()
                  else -> Flowable.empty()
               }
            }
            .subscribe {
               when {
                  it.isLoading -> loadingLayout.showLoading()
                  it.isError -> {
                     loadingLayout.hideLoading()
                     showNetworkError(it.requireError.string)
                  }
                  else -> {
                     loadingLayout.hideLoading()
                  }
               }
            }
   }

   /**
    * The checks run in a fixed order, and only the first failing one shows its dialog: restaurant
    * closed, takeaway code, table number, guest count, then minimum order value. Each dialog
    * except the closed one collapses the app bar and scrolls to the last list item when dismissed,
    * where those fields sit.
    */
   private fun onSubmitOrderClicked(v: View) {
      // Regular (non-express) dine-in is also blocked when the restaurant is not open now, even
      // before closing hour.
      if (viewModel.isAfterCloseHour() || (viewModel.currentDeliveryType == DeliveryType.DINE_IN && !viewModel.isExpressDineIn() && !viewModel.isRestaurantOpen())) {
         ObservableDialogs.dialogOkError(requireContext(), message = getString(R.string.time_picking_restaurant_closed))
               .bindToLifecycle(loadingLayout)
               .subscribe()
      } else if(viewModel.currentDeliveryType != DeliveryType.DELIVERY && !( viewModel.currentDeliveryType == DeliveryType.DINE_IN && !viewModel.isExpressDineIn() ) && viewModel.getTakeawayCode().isBlank()) {
         ObservableDialogs.dialogOkError(requireContext(), message = getString(R.string.takeaway_code_required))
               .bindToLifecycle(loadingLayout)
               .subscribe {
                  appBar.setExpanded(false, true)
                  basketScreenRecycler.scrollToPosition(adapter.itemCount - 1)
               }
      } else {
         // A table number of 0 blocks submission for any order type; a null table number blocks
         // only regular dine-in.
         if ((viewModel.currentDeliveryType == DeliveryType.DINE_IN && viewModel.getDineInTableNr() == null && !viewModel.isExpressDineIn()) || viewModel.getDineInTableNr() == 0) {
            ObservableDialogs.dialogOkError(requireContext(), message = getString(R.string.dinein_table_number_required))
                  .bindToLifecycle(loadingLayout)
                  .subscribe {
                     appBar.setExpanded(false, true)
                     basketScreenRecycler.scrollToPosition(adapter.itemCount - 1)
                  }
         } else {
            // Because && binds tighter than ||, a guest count of 0 blocks submission for any type,
            // while null blocks only regular dine-in.
            if (viewModel.currentDeliveryType == DeliveryType.DINE_IN && viewModel.getDineInGuestCount() == null && !viewModel.isExpressDineIn() || viewModel.getDineInGuestCount() == 0) {
               ObservableDialogs.dialogOkError(requireContext(), message = getString(R.string.dinein_guest_count_required))
                     .bindToLifecycle(loadingLayout)
                     .subscribe {
                        appBar.setExpanded(false, true)
                        basketScreenRecycler.scrollToPosition(adapter.itemCount - 1)
                     }
            } else {
               if (!viewModel.minOrderPriceReached()) {
                  ObservableDialogs.dialogOkError(basketScreenCancel.context, message = getString(R.string.basket_min_order_price_not_reached, viewModel.getMinOrderValue() , Const.CURRENCY)).bindToLifecycle(this).subscribe {
                     appBar.setExpanded(false, true)
                     basketScreenRecycler.scrollToPosition(adapter.itemCount - 1)
                  }
               } else {
                  // Checkout analytics get the promo code and the discounted total as a double
                  // before navigating to the guest screen with SHOW_PAYMENT_SCREEN as the
                  // follow-up action.
                  analyticsHelper.beginCheckout(viewModel.getPromoCode(), viewModel.getTotalPrice().value!!.withDiscount.toDouble())

                  if (viewModel.isLoggedInByMail()) {
                     navigation?.showAsGuestScreent(MainNavigationInterface.NavigationAction(MainNavigationInterface.NavigationActionType.SHOW_PAYMENT_SCREEN), false)
                     return
                  } else {
                     navigation?.showAsGuestScreent(MainNavigationInterface.NavigationAction(MainNavigationInterface.NavigationActionType.SHOW_PAYMENT_SCREEN), false)
                     return
                  }

               }
            }
         }
      }
   }

   /**
    * Profile loading reports through loadingLayout and stops when the view lifecycle ends.
    */
   internal fun loadProfile() {
      viewModel.getProfile()
            .bindToLifecycle(viewLifecycleOwner)
            .subscribe {
               when {
                  it.isLoading -> loadingLayout.showLoading()
                  it.isError -> {
                     loadingLayout.hideLoading()
                     showNetworkError(it.requireError.string)
                  }
                  else -> {
                     loadingLayout.hideLoading()
                  }
               }
            }
   }

   /**
    * The recommended row's product object is added as an upsell; the refreshed list arrives
    * through screenItems.
    */
   private fun onAddRecommendedToBasket(item: BasketScreenItemRecommended) {
      viewModel
            .addUpsellToBasket(item.productObject)
            .bindToLifecycle(viewLifecycleOwner)
            .subscribe {
               when {
                  it.isLoading -> loadingLayout.showLoading()
                  it.isError -> {
                     loadingLayout.hideLoading()
                     showNetworkError(it.requireError.string)
                  }
                  else -> {
                     loadingLayout.hideLoading()
                  }
               }
            }
   }

   private fun onChangePaymentMethod(item: BasketScreenItemPrice) {
      // A null payByPoints counts as false, so the first toggle sets it to true.
      viewModel.setPayByPoints(item.uuid, !(item.payByPoints ?: false))
   }

   private fun bindViewModel() {
      // For mail logins, the takeaway pass is taken from the user name. Names longer than 10
      // characters are cut to their first 9, so a 12-character name gives 9 characters, while a
      // 10-character name is kept whole.
      if (viewModel.isLoggedInByMail()) {
         if (viewModel.getUserName().length > 10) viewModel.restaurantRepository.orderBasket.value.takeAwayPass = viewModel.getUserName().substring(0, 9) else viewModel.restaurantRepository.orderBasket.value.takeAwayPass = viewModel.getUserName()
      }
      viewModel.error.observeNonNull(viewLifecycleOwner) { showNetworkError(it) }
      // The prompt is shown only when the quantity is exactly 1; for example, 0 or 2 hides it.
      viewModel.festivalPizzaQty.observeNonNull(viewLifecycleOwner){
         if(it == 1){
            requireView().festivalContainer.visibility = View.VISIBLE
         }
         else requireView().festivalContainer.visibility = View.GONE

      }
      // Items are delivered on the main thread because they replace the adapter data directly.
      viewModel.screenItems
            .bindToLifecycle(viewLifecycleOwner)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
               // keep the scroll position while the list is replaced
               val state = requireView().basketScreenRecycler.layoutManager?.onSaveInstanceState()
               adapter.data = it
               requireView().basketScreenRecycler.layoutManager?.onRestoreInstanceState(state)
            }

      // The total shows the discounted price, and the promo label and value appear only when
      // promoValue is non-empty.
      viewModel.getTotalPrice()
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(viewLifecycleOwner)
            .subscribe {
               requireView().basketTotalPrice.text = it.withDiscount.formatPriceWithCurrency()
               if (it.promoValue.isNotEmpty()) {
                  requireView().basketAppliedPromoLabel.visibility = View.VISIBLE
                  requireView().basketAppliedPromoValue.visibility = View.VISIBLE
                  requireView().basketAppliedPromoValue.text = it.promoValue
               } else {
                  requireView().basketAppliedPromoLabel.visibility = View.GONE
                  requireView().basketAppliedPromoValue.visibility = View.GONE
               }
            }
   }


}
