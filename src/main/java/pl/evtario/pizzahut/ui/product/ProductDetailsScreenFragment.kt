/*
 * Shows one product's details and options as a RecyclerView list, redrawn whenever the view
 * model's screenItems stream emits. Each row binder gets a fragment method reference, so taps,
 * checkboxes and comments come back here and are passed to the view model or turned into
 * navigation. Calls that load or change the configuration go through lce state streams that toggle
 * loadingLayout and show a network error on failure. Three popups (corona, sanfrancisco, epic
 * pizza) sit over the list and are closed by touches that the root constraint layout intercepts.
 * setupViews must run before bindViewModel, and the popup subscriptions wait for the list's first
 * layout pass.
 */
package pl.evtario.pizzahut.ui.product

import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.google.android.material.appbar.AppBarLayout
import com.hftopfo.genericadapter.GenericTypedAdapter
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_product_details.*
import org.koin.android.architecture.ext.viewModel
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.ui.product.binders.ProductScreenItemBinderAction
import pl.evtario.pizzahut.ui.product.binders.ProductScreenItemBinderCheckbox
import pl.evtario.pizzahut.ui.product.binders.ProductScreenItemBinderChoice
import pl.evtario.pizzahut.ui.product.binders.ProductScreenItemBinderChoiceButtons
import pl.evtario.pizzahut.ui.product.binders.ProductScreenItemBinderChoiceSetSize
import pl.evtario.pizzahut.ui.product.binders.ProductScreenItemBinderComment
import pl.evtario.pizzahut.ui.product.binders.ProductScreenItemBinderDescription
import pl.evtario.pizzahut.ui.product.binders.ProductScreenItemBinderNameAndQuantity
import pl.evtario.pizzahut.ui.product.binders.ProductScreenItemBinderPhoto
import pl.evtario.pizzahut.ui.product.binders.ProductScreenItemBinderPizzaBase
import pl.evtario.pizzahut.ui.product.binders.ProductScreenItemBinderPrice
import pl.evtario.pizzahut.ui.product.binders.ProductScreenItemBinderTabs
import pl.evtario.pizzahut.ui.product.binders.ProductScreenItemChoiceSetSize
import pl.evtario.pizzahut.ui.product.items.Mode
import pl.evtario.pizzahut.ui.product.items.ProductItemAction
import pl.evtario.pizzahut.ui.product.items.ProductScreenItem
import pl.evtario.pizzahut.ui.product.items.ProductScreenItemAction
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.copy
import pl.evtario.pizzahut.util.formatPriceWithCurrency
import pl.evtario.pizzahut.util.getDrawable
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.view.InterceptingConstraintLayout
import pl.evtario.pizzahut.view.ext.GuideView
import timber.log.Timber

/**
 * Implements the intercepting layout's touch callback; setupViews registers it on the root
 * constraint layout so the popups can react to touches outside them.
 */
class ProductDetailsScreenFragment : BaseMainFragment(), InterceptingConstraintLayout.OnInterceptTouchListener {

    internal val viewModel: ProductDetailsScreenViewModel by viewModel()
    /**
     * Both sets are cloned from the root layout in setupViews. This one is edited to move the
     * corona popup, and the other keeps the untouched layout so it can be restored.
     */
    private val applyConstraintSet = ConstraintSet()
    private val resetConstraintSet = ConstraintSet()

    override val viewLayoutId = R.layout.fragment_product_details

    override val screenNameResId = R.string.screen_product_details

    /**
     * Read from preferences on every access, so it stays true until runTutorial stores the played
     * flag.
     */
    private val showTutorial get() =
        !tutorialPrefs.getBoolean("prodDetailsTutorialPlayed", false)

    /**
     * Every binder gets callbacks into this fragment, so each row interaction ends up in one of
     * the private handlers below. The photo and tabs binders both report a nested product index to
     * onNestedProductSelected.
     */
    internal val adapter: GenericTypedAdapter<ProductScreenItem> = GenericTypedAdapter(
        ProductScreenItemBinderPhoto(
            toggleFavorite = this::toggleFavorite,
            onHalfSelected = this::onNestedProductSelected
        ),
        ProductScreenItemBinderDescription(),
        ProductScreenItemBinderPrice(),
        ProductScreenItemBinderNameAndQuantity(
            decreaseQuantity = this::decreaseQuantity,
            increaseQuantity = this::increaseQuantity,
            changeProduct = this::changeProduct
        ),
        ProductScreenItemBinderChoice(
            optionClicked = this::chooseClicked
        ),
        ProductScreenItemBinderChoiceSetSize(
            optionClicked = this::chooseSetSizeClicked
        ),
        ProductScreenItemBinderChoiceButtons(
            optionSelected = this::optionSelected
        ),
        ProductScreenItemBinderPizzaBase(
            optionClicked = { option, parentOptionId -> chooseClicked(option, parentOptionId) },
            newClicked = { this.newClicked(it) }
        ),
        ProductScreenItemBinderCheckbox(
            checkboxChanged = this::checkboxOptionClicked
        ),
        ProductScreenItemBinderAction(
            doAction = this::doAction
        ),
        ProductScreenItemBinderComment(
            commentChanged = this::commentChanged
        ),
        ProductScreenItemBinderTabs(
            onTabSelected = this::onNestedProductSelected
        )
    )

    /**
     * The chosen set size item is not used here; any click on it only opens the set configuration
     * screen.
     */
    private fun chooseSetSizeClicked(productScreenItemChoiceSetSize: ProductScreenItemChoiceSetSize) {
        navigation?.showSetConfigFragment()
    }

    /**
     * setupViews runs first because it clones the constraint sets and attaches the adapter that
     * bindViewModel then fills.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        bindViewModel()
        if (showTutorial) {
            // Posting to the app bar delays the tutorial until the view is laid out, so the guide
            // can measure the view it highlights.
            view.findViewById<AppBarLayout>(R.id.appBar).post {
                runTutorial()
            }
        }
        loadFullConfig()
    }

    /**
     * Runs on every start, so coming back to this screen from another one reports the visit again.
     */
    override fun onStart() {
        super.onStart()
        QuamerioWrapper.userEditCustomValue("last_visited_item", viewModel.productStatId)
        QuamerioWrapper.trackEvent("product_visited")
    }

    private fun runTutorial() {
        // If the app bar view is null, nothing is shown and the played flag is not stored, so the
        // tutorial will try again next time.
        appBar?.let { view ->
            showTutorial(
                playOn = view,
                message = getString(R.string.tutorial_prod_details_first),
                gravity = GuideView.VerticalGravity.bottom,
                holePadding = 21,
                action = {
                    productScreenSubmit?.let {
                        // The second step starts only from the first step's action callback, and
                        // only if the submit button exists.
                        showTutorial(
                            playOn = it,
                            message = getString(R.string.tutorial_prod_details_second))
                    }
                }
            )
            // The flag is stored as soon as the first step is shown, not when the user finishes
            // the tutorial.
            tutorialPrefs.edit().putBoolean("prodDetailsTutorialPlayed", true).apply()
        }
    }

    private fun setupViews() {
        constraint.setListener(this)
        // Both sets take a snapshot of the same starting layout; updateCoronaContainer relies on
        // these copies.
        applyConstraintSet.clone(constraint)
        resetConstraintSet.clone(constraint)

        // Re-enables the drawer before going back, the same as onBackPressed.
        toolbar.setNavigationOnClickListener {
            navigation?.enableDrawer()
            navigation?.goBack()
        }
        productNameToolbar.text = viewModel.productName
        setUpCartIcon()

        if (viewModel.shouldShowFestivalDialog()) {
            festivalPopup.visibility = View.VISIBLE
            festivalNoButton.setOnClickListener {
                festivalPopup.visibility = View.GONE
            }
            festivalYesButton.setOnClickListener {
                festivalPopup.visibility = View.GONE
                // If the view model has no festival category id, null is passed instead of a
                // one-element array.
                navigation?.showMenuScreen(false, viewModel.getFestivalCategoryId()?.let {arrayOf(it)})
            }
        }

        productDetailsRecycler.layoutManager = LinearLayoutManager(context)
        // The divider is added only when the drawable resolves; otherwise the rows have no
        // separators.
        productDetailsRecycler.getDrawable(R.drawable.horizontal_gray_line_divider)?.let { divider ->
            productDetailsRecycler.addItemDecoration(
                DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
                    setDrawable(divider)
                }
            )
        }
        productDetailsRecycler.adapter = adapter

        // Read once, so both the submit click handler and the button label use the mode from view
        // creation.
        val isEditMode = viewModel.isInEditProductMode()

        productScreenSubmit.setOnClickListener {
            addProductToBasket(isEditMode)
        }

        if (isEditMode) {
            productScreenSubmit.text = getString(R.string.product_save_changes)
        }

        // Runs once after the first layout and then removes itself. The popup subscriptions need
        // rows that are already laid out, because findViewByPosition returns null for a position
        // with no attached view.
        productDetailsRecycler.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                subscribeSanfranciscoEnabled()
                subscribeCoronaEnabled()
                subscribeEpicPizzaShow()

                productDetailsRecycler.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    private fun addProductToBasket(isEditMode: Boolean) {
        // The view model gets the negated edit flag, and the consumer receives the original flag
        // so it can handle a new item and a saved edit differently.
        viewModel.addProductToBasket(!isEditMode)
            .subscribe(AddProductToBasketConsumer(this, isEditMode))
    }

    /**
     * A positive index is the list position of the row the popup points to. Zero or a negative
     * value closes the popup, so position 0 can never host it.
     */
    fun subscribeCoronaEnabled() {
        viewModel.isCoronaPizzaEnabled
            .bindToLifecycle(viewLifecycleOwner)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { coronaProductItemIndex ->
                if(coronaProductItemIndex > 0) {
                    // If that row is not on screen the view is null and no popup is shown;
                    // otherwise newClicked centres the popup on the row.
                    val view = productDetailsRecycler.layoutManager?.findViewByPosition(coronaProductItemIndex)
                    Timber.d("isCoronaPizzaEnabled subscribe $coronaProductItemIndex viewTop: ${view?.top}, viewHeight: ${view?.height}, popupHeight ${coronaContainer.height/2}")

                    view?.let {
                        newClicked(productDetailsRecycler.getChildViewHolder(it))
                    }
                } else {
                    updateCoronaContainer(enabled = false)
                }
            }
    }

    /**
     * Works like subscribeCoronaEnabled but sets the popup's top margin directly and fades it in,
     * and hides it when the index is not positive.
     */
    fun subscribeSanfranciscoEnabled() {
        viewModel.isSanfranciscoEnabled
            .bindToLifecycle(viewLifecycleOwner)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { sanfranciscoProductItemIndex ->
                if(sanfranciscoProductItemIndex > 0) {
                    val view = productDetailsRecycler.layoutManager?.findViewByPosition(sanfranciscoProductItemIndex)
                    Timber.d("isSanfranciscoEnabled subscribe $sanfranciscoProductItemIndex viewTop: ${view?.top}, viewHeight: ${view?.height}, popupHeight ${sanfranciscoContainer.height/2}")
                    // Centres the popup on the row. For example, a row with top 400 and height 200
                    // and a popup 100 high gives 400 + 100 - 50 = 450. A null view counts as top 0
                    // and height 0.
                    val marginTop = (view?.top ?: 0) + (view?.height ?: 0)/2 - (sanfranciscoContainer.height/2)

                    sanfranciscoContainer.updateLayoutParams<ConstraintLayout.LayoutParams> {
                        topMargin = marginTop
                    }
                    sanfranciscoContainer.visibility = View.VISIBLE
                    // Starts transparent so the 300 ms animation can fade the popup in from
                    // nothing.
                    sanfranciscoContainer.alpha = 0f
                    sanfranciscoContainer.animate()
                        .alpha(1f)
                        .setDuration(300)
                        .start()
                } else {
                    sanfranciscoContainer.visibility = View.GONE
                }
            }
    }

    fun subscribeEpicPizzaShow() {
        // Only true has an effect; a false value leaves the popup as it is.
        viewModel.isEpicPizzaPopupEnabled
            .bindToLifecycle(viewLifecycleOwner)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { show ->
                if(show) {
                    epicPizzaPopup.visibility = View.VISIBLE
                    epicPizzaPopup.setOnClickListener {
                        // Hides the popup with its fade before navigating to the epic category.
                        hideEpicPizzaPopup()
                        openEpicCategory()
                    }
                }
            }
    }

    internal fun openEpicCategory() {
        // Pops the back stack by the "MenuScreenFragment" name first, then opens the menu filtered
        // to the epic category ids.
        navigation?.popBackStack("MenuScreenFragment", true)
        navigation?.showMenuScreen(false, viewModel.epicCategoryIds)
    }

    private fun setUpCartIcon() {
        toolbarBasket.setOnClickListener {
            navigation?.showBasketSummaryScreen()
        }

        // The badge is always hidden; only the basket icon's visibility follows the counter.
        toolbarBasketBadges.visibility = View.GONE
        toolbarBasket.setOnClickListener {
            navigation?.showBasketSummaryScreen()
        }

        viewModel.basketProductsCounterObservable()
            .bindToLifecycle(viewLifecycleOwner)
            .subscribe {
                // The basket icon is shown only while the counter is above zero.
                toolbarBasket.visibility = if (it > 0) View.VISIBLE else View.GONE
            }
    }

    internal fun loadFullConfig() {
        // The list stays hidden until the first successful load, and stays hidden after an error.
        productDetailsRecycler.visibility = View.GONE
        // The load runs on the io scheduler, states are handled on the main thread, and the
        // subscription ends when the view lifecycle reaches ON_DESTROY.
        viewModel.loadFullConfig()
            .lce()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindUntilEvent(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)
            .subscribe { lceState ->
                if (lceState.isLoading) {
                    loadingLayout.showLoading()
                } else {
                    if (lceState.isError) {
                        loadingLayout.hideLoading()
                        showNetworkError(message = lceState.message)
                    } else {
                        loadingLayout.hideLoading()
                        productDetailsRecycler.visibility = View.VISIBLE
                    }
                }
            }
    }

    private fun toggleFavorite() {
        viewModel.toggleFavorite()
    }

    private fun decreaseQuantity() {
        viewModel.decreaseQuantity()
    }

    private fun increaseQuantity() {
        viewModel.increaseQuantity()
    }

    private fun changeProduct() {
        // Answering no does nothing; yes closes screens back to the menu. The subscription follows
        // the fragment lifecycle, not the view lifecycle.
        ObservableDialogs.dialogYesNo(requireContext(), message = getString(R.string.change_product_prompt))
                .bindToLifecycle(this)
                .subscribe {
                    if (it) {
                        navigation?.closeUntilMenuScreen()
                    }
                }
    }

    private fun doAction(data: ProductScreenItemAction) {
        // Only CHANGE_TO_HALF_AND_HALF has a branch; any other action does nothing.
        when (data.action) {
            ProductItemAction.CHANGE_TO_HALF_AND_HALF -> {
                // The states are read directly without lce(), so this stream already emits loading
                // and error states itself. It is disposed at the fragment's ON_STOP.
                viewModel.changeToHalfAndHalf()
                        .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                        .subscribe { lceState ->
                            if (lceState.isLoading) {
                                loadingLayout.showLoading()
                            } else {
                                if (lceState.isError) {
                                    loadingLayout.hideLoading()
                                    showNetworkError(message = lceState.message)
                                } else {
                                    loadingLayout.hideLoading()
                                }
                            }
                        }
            }
        }
    }
    
    internal fun chooseClicked(option: ProductOption, parentOptionId: Int?) {
        // Makes sure the product configuration is loaded before the config screen opens; on error
        // the user stays here and sees a network error.
        viewModel.ensureProductConfigLoaded()
                .lce()
                .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                .subscribe { lceState ->
                    if (lceState.isLoading) {
                        loadingLayout.showLoading()
                    } else {
                        if (lceState.isError) {
                            loadingLayout.hideLoading()
                            showNetworkError(message = lceState.message)
                        } else {
                            loadingLayout.hideLoading()
                            navigation?.showProductConfigScreen(option, parentOptionId)
                        }
                    }
                }
    }

    private fun optionSelected(option: ProductOption, price: Int) {
        // Unlike the other option handlers, this one does not wait for ensureProductConfigLoaded
        // and stays subscribed until the view is destroyed.
        viewModel.setOptionSelected(option, price)
                .lce()
                .bindUntilEvent(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribe { lceState ->
                    if (lceState.isLoading) {
                        loadingLayout.showLoading()
                    } else {
                        if (lceState.isError) {
                            loadingLayout.hideLoading()
                            showNetworkError(message = lceState.message)
                        } else {
                            loadingLayout.hideLoading()
                        }
                    }
                }
    }

    private fun newClicked(holder: RecyclerView.ViewHolder) {
        // Offset that centres the popup on the row within the list. For example, a row with top
        // 300 and height 120 and a popup 80 high gives 300 + 60 - 40 = 320.
        val recyclerPopupVerticalDifference = holder.itemView.top + (holder.itemView.height / 2) - (coronaContainer.height / 2)

        // Adds the list's top so the margin is measured from the root layout. With the list at 56,
        // the example above gives 376.
        updateCoronaContainer(recyclerPopupVerticalDifference + productDetailsRecycler.top)
    }

    private fun updateCoronaContainer(margin: Int = 0, enabled: Boolean = true) {
        // Toggles the popup: it becomes visible only if it was hidden and enabled is true.
        // Otherwise it is hidden, so a second call closes it and enabled = false always closes it.
        coronaContainer.visibility = if(coronaContainer.visibility != View.VISIBLE && enabled) View.VISIBLE else View.GONE
        coronaContainer.alpha = 0f

        val transition = AutoTransition().apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 300
        }
        // Must come before the constraint sets are applied, so AutoTransition animates the layout
        // change instead of jumping.
        TransitionManager.beginDelayedTransition(constraint, transition)

        // Any margin of zero or less, including the default, restores the starting layout instead
        // of moving the popup. This also happens when the row sits at the very top.
        if (margin > 0) {
            // The same applyConstraintSet is edited on each call, so it keeps the last margin
            // until the next call changes it.
            applyConstraintSet.setAlpha(coronaContainer.id, 0f)
            applyConstraintSet.setVisibility(coronaContainer.id, coronaContainer.visibility)
            applyConstraintSet.setMargin(coronaContainer.id, ConstraintSet.TOP, margin)
            applyConstraintSet.applyTo(constraint)
        } else {
            resetConstraintSet.applyTo(constraint)
        }

        // Fades in from the alpha of 0 set above; a hidden popup is not animated.
        if (coronaContainer.visibility == View.VISIBLE) {
            coronaContainer.animate()
                    .setDuration(300)
                    .alpha(1f)
                    .start()
        }
    }

    private fun checkboxOptionClicked(optionId: Int, mod: Mode, isChecked: Boolean) {
        viewModel.ensureProductConfigLoaded()
            .switchMap {
                when (mod) {
                    Mode.DOUBLE_CHEESE -> viewModel.setDoubleCheeseOption(optionId, isChecked)
                    Mode.CHEESE_MIX -> viewModel.setCheeseMixOption(optionId, isChecked)
                }
            }.lce().bindUntilEvent(this, Lifecycle.Event.ON_STOP).subscribe {
                if (it.isLoading) {
                    loadingLayout.showLoading()
                } else {
                    if (it.isError) {
                        loadingLayout.hideLoading()
                        showNetworkError(message = it.message)
                    } else {
                        loadingLayout.hideLoading()
                    }
                }
            }
    }

    private fun onNestedProductSelected(index: Int) {
        Timber.d("onNestedProductSelected $index")
        // Only stored on the view model here; nothing on screen changes directly.
        viewModel.selectedNestedProductIndex = index
    }

    private fun commentChanged(notes: String) {
        // Called on every comment change and overwrites the stored notes each time.
        viewModel.productNotes = notes
    }

    private fun bindViewModel() {
        // Keeps the toolbar name and total price in sync with the basket position. The safe calls
        // skip updates when the views are gone.
        viewModel.basketPositionObservable
            .bindToLifecycle(viewLifecycleOwner)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                productNameToolbar?.text = it.product.name
                productTotalPrice?.text = it.positionPrice?.formatPriceWithCurrency()
        }

        // The diff compares against a copy of the current adapter data, so the old list is not
        // altered while the new data is set.
        viewModel.screenItems
            .bindToLifecycle(viewLifecycleOwner)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { newList ->
                adapter.setDataWithAnimations(
                    newData = newList,
                    animate = true,
                    diffCallback = ProductDiffUtil(oldList = adapter.data.copy(), newList = newList)
                )
            }

        // Lets the view model trigger navigation to the config screen. This stream has no
        // observeOn, so it runs on whatever thread emits.
        viewModel.action
            .bindToLifecycle(viewLifecycleOwner)
            .subscribe {
                navigation?.showProductConfigScreen(it.option, it.parentOptionId)
            }
    }

    /**
     * Checks the popups in order, corona, then sanfrancisco, then epic, and only the first visible
     * one decides. A touch inside a visible popup returns false.
     */
    override fun onTouchIntercept(ev: MotionEvent): Boolean? {
        if (coronaContainer != null &&
            coronaContainer.visibility == View.VISIBLE
        ) {
            val visibleCoronaScreenPosition = Rect()
            coronaContainer.getGlobalVisibleRect(visibleCoronaScreenPosition)
            if (visibleCoronaScreenPosition.contains(ev.x.toInt(), ev.y.toInt())) {
                return false
            }
            if (ev.action == MotionEvent.ACTION_DOWN) {
                // Corona hides at once on ACTION_DOWN outside it, without the fade, and every
                // event outside it returns true.
                coronaContainer.visibility = View.GONE
            }
            return true
        } else if (sanfranciscoContainer != null &&
            sanfranciscoContainer.visibility == View.VISIBLE
            ) {
            val sanfranciscoPopupRect = Rect()
            sanfranciscoContainer.getGlobalVisibleRect(sanfranciscoPopupRect)
            Timber.d("ev: $ev")
            if (sanfranciscoPopupRect.contains(ev.x.toInt(), ev.y.toInt())) {
                Timber.d("inside popup")
                return false
            } else if (ev.action == MotionEvent.ACTION_DOWN) {
                Timber.d("outside popup down")
                // Sanfrancisco fades out on ACTION_DOWN outside it, and every event outside it
                // returns true.
                hideSanfranciscoPopup()
                return true
            } else {
                Timber.d("outside popup another action")
                return true
            }
        } else if (epicPizzaPopup != null &&
            epicPizzaPopup.visibility == View.VISIBLE) {
            val popupRect = Rect()
            epicPizzaPopup.getGlobalVisibleRect(popupRect)
            // The epic popup fades out on ACTION_DOWN outside it, but the event still falls
            // through to the null return.
            if (!popupRect.contains(ev.x.toInt(), ev.y.toInt())) {
                if (ev.action == MotionEvent.ACTION_DOWN) {
                    hideEpicPizzaPopup()
                }
            }
        }
        return null
    }

    /**
     * The view stays VISIBLE until the 300 ms fade ends, so onTouchIntercept still treats the
     * popup as open during the animation.
     */
    private fun hideView(v: View) {
        v.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction {
                v.visibility = View.GONE
            }
            .start()
    }

    internal fun hideSanfranciscoPopup() {
        hideView(sanfranciscoContainer)
    }

    private fun hideEpicPizzaPopup() {
        hideView(epicPizzaPopup)
    }

    override fun onBackPressed(): Boolean {
        // Re-enables the drawer, as the toolbar's back button does, before the base class handles
        // the back press.
        navigation?.enableDrawer()
        return super.onBackPressed()
    }

    companion object {
        const val TAG = "ProductDetailsFragment"
    }

}
