/*
 * Drives the checkout payment step: the user picks a payment method from checkable rows, sees the
 * total and any promo, then submits. startPayUPayment receives an order uuid and picks a route for
 * the chosen method. createPayment sends a PaymentMethodApi through PaymentViewModel, and
 * handleCreatePaymentResponse either opens PayU web authorization (pay-by-link or 3DS) or marks
 * the payment finished. onPaymentResult passes web and Google Pay results to handlers that end in
 * paymentSuccess or paymentFailed. currentOrderUuid and currentRedirectUri carry data from a
 * request to its later result, and submittingOrder blocks back navigation and the submit button.
 */
package pl.evtario.pizzahut.ui.payment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toolbar

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle

import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.material.textfield.TextInputEditText
import com.payu.android.front.sdk.payment_add_card_module.cvv_validation.view.CvvValidationListener
import com.payu.android.front.sdk.payment_add_card_module.service.CvvValidationService
import com.payu.android.front.sdk.payment_add_card_module.status.CvvPaymentStatus
import com.payu.android.front.sdk.payment_library_core_android.events.AuthorizationDetails
import com.payu.android.front.sdk.payment_library_core_android.events.PaymentAuthorization
import com.payu.android.front.sdk.payment_library_google_pay_module.builder.Cart
import com.payu.android.front.sdk.payment_library_google_pay_module.model.Currency
import com.payu.android.front.sdk.payment_library_google_pay_module.service.GooglePayService
import com.payu.android.front.sdk.payment_library_payment_chooser.payment_method.external.widget.PaymentChooserWidget
import com.payu.android.front.sdk.payment_library_payment_methods.model.PaymentType
import com.payu.android.front.sdk.payment_library_webview_module.web.authorization.WebPaymentStatus
import com.payu.android.front.sdk.payment_library_webview_module.web.event.PaymentDetails
import com.payu.android.front.sdk.payment_library_webview_module.web.service.WebPaymentService
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import io.reactivex.android.schedulers.AndroidSchedulers

import org.koin.android.architecture.ext.viewModel
import org.koin.standalone.KoinComponent
import org.koin.standalone.getProperty

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.BlikData
import pl.evtario.pizzahut.api.PaymentMethodApi
import pl.evtario.pizzahut.api.PayuPaymentResponse
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.ui.basket.OrderAxisView
import pl.evtario.pizzahut.util.formatPriceWithCurrency
import pl.evtario.pizzahut.view.LoadingLayout
import pl.evtario.pizzahut.view.ext.GuideView

import timber.log.Timber

/**
 * KoinComponent gives the fragment getProperty, which is used to read the CONTINUE_URL property
 * for web authorization.
 */
class PaymentFragment : BaseMainFragment(), KoinComponent {

    override val screenNameResId: Int = R.string.screen_payment

    override val viewLayoutId = R.layout.fragment_payment

    /**
     * All view fields below are lateinit and are set only by bindViews, so reading any of them
     * before onViewCreated has called bindViews throws UninitializedPropertyAccessException.
     */
    lateinit var payUWidget: PaymentChooserWidget
    lateinit var toolbar: Toolbar
    lateinit var loadingLayout: LoadingLayout
    lateinit var payu: CheckedTextView
    lateinit var twisto: CheckedTextView
    lateinit var googlePay: CheckedTextView
    lateinit var cash: CheckedTextView
    lateinit var cardDelivery: CheckedTextView
    lateinit var blik: CheckedTextView
    lateinit var invoice: CheckedTextView
    lateinit var orderAxis: OrderAxisView
    lateinit var blikCodeEd: TextInputEditText
    lateinit var blikText: TextView
    lateinit var blikCodeEdTextInputLayout: View
    lateinit var blikPromo: TextView
    lateinit var covidHint: TextView
    lateinit var paymentWrapper: LinearLayout
    lateinit var paymentInvoiceInfo: TextView
    lateinit var paymentInvoiceBox: LinearLayout
    lateinit var paymentInvoiceCompanyName: TextView
    lateinit var paymentInvoiceChange: TextView

    /**
     * Redirect link from the latest create-payment response. A WARNING_CONTINUE_CVV web result
     * reuses it to start CVV validation. A response without a link overwrites it with null.
     */
    private var currentRedirectUri: String? = null
    /**
     * Set by startPayUPayment and read by googlePayResult, because the Google Pay result comes
     * back through onPaymentResult without the order uuid; startPayUPayment must therefore run
     * before that result arrives.
     */
    private var currentOrderUuid: String? = null
    /**
     * Must be assigned before any Google Pay path runs, since every Google Pay request and result
     * goes through it and a lateinit read throws when unset.
     */
    internal lateinit var googlePayService: GooglePayService

    /**
     * Koin resolves the view model lazily on first access.
     */
    internal val paymentViewModel: PaymentViewModel by viewModel()

    /**
     * Null when the fragment has no arguments. Both back handlers read null as true, so a fragment
     * opened without arguments pops the back stack instead of resetting to the main screen.
     */
    private val canGoBack by lazy {
        arguments?.getBoolean(CAN_GO_BACK)
    }

    /**
     * Must run before any other method touches a view field, which is why onViewCreated calls it
     * right after super. requireView throws IllegalStateException if the fragment has no view yet.
     */
    fun bindViews() {
        payUWidget = requireView().findViewById(R.id.payUWidget)
        covidHint = requireView().findViewById(R.id.covidHint)
        cash = requireView().findViewById(R.id.cash)
        orderAxis = requireView().findViewById(R.id.orderAxis)
        payu = requireView().findViewById(R.id.payu)
        toolbar = requireView().findViewById(R.id.toolbar)
        blik = requireView().findViewById(R.id.blik)
        cardDelivery = requireView().findViewById(R.id.cardDelivery)
        invoice = requireView().findViewById(R.id.invoice)
        blikPromo = requireView().findViewById(R.id.blikPromo)
        loadingLayout = requireView().findViewById(R.id.loadingLayout)
        paymentWrapper = requireView().findViewById(R.id.paymentWrapper)
        googlePay = requireView().findViewById(R.id.googlePay)
        paymentInvoiceInfo = requireView().findViewById(R.id.paymentInvoiceInfo)
        paymentInvoiceBox = requireView().findViewById(R.id.paymentInvoiceBox)
        paymentInvoiceCompanyName = requireView().findViewById(R.id.paymentInvoiceCompanyName)
        paymentInvoiceChange = requireView().findViewById(R.id.paymentInvoiceChange)
        blikCodeEd = requireView().findViewById(R.id.blikCodeEd)
        blikText = requireView().findViewById(R.id.blikText)
        blikCodeEdTextInputLayout = requireView().findViewById(R.id.blikCodeEdTextInputLayout)
        twisto = requireView().findViewById(R.id.twisto)
    }

    /**
     * Uses the payu row's window token to close the soft keyboard, for example after the BLIK code
     * field was focused. It does nothing when the fragment is detached and context is null.
     */
    fun hideKeyboardPayU() {
        context?.let { ctx ->
            val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(payu.windowToken, 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()

        // Empties the widget's method list before new methods are loaded. A NullPointerException
        // thrown by the widget is caught, so setup carries on.
        try {
            payUWidget.cleanPaymentMethods()
        } catch (e: NullPointerException) {
        }

        covidHint.visibility = View.GONE

        // The callback is tied to viewLifecycleOwner, so it is removed with the view. Being
        // enabled, it takes every system back press while the view exists and applies the
        // canGoBack rule.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(
                true
            ) {
                override fun handleOnBackPressed() {
                    if (canGoBack ?: true) {
                        fragmentManager?.popBackStack()
                    } else {
                        navigation?.closeAllAndShowMainScreen()
                    }
                }
            }
        )

        // The toolbar arrow uses the same rule as system back, so both exits lead to the same
        // screen.
        toolbar.setNavigationOnClickListener {
            if (canGoBack ?: true) {
                fragmentManager?.popBackStack()
            } else {
                navigation?.closeAllAndShowMainScreen()
            }
        }

        // Starts loading the methods; PaymentMethodsObserver then receives them through the
        // LiveData below for as long as the view lives.
        paymentViewModel.loadAvailablePaymentMethods()

        paymentViewModel.availablePaymentMethods.observe(viewLifecycleOwner, PaymentMethodsObserver(this))

        orderAxis.visibility = View.GONE

        // payment methods
        payu.setOnClickListener {
            // Each method row follows the same order. It removes the tutorial overlay, stores the
            // choice together with defaultPrefs, recomputes the BLIK field visibility and the
            // submit button from the current checked flags, and hides the keyboard.
            removeTutorial()
            paymentViewModel.updatePaymentMethod(
                PaymentTypeView.PAYU,
                defaultPrefs
            )
            updateNextButton()
            hideKeyboardPayU()
        }

        blik.setOnClickListener {
            removeTutorial()
            paymentViewModel.updatePaymentMethod(PaymentTypeView.BLIK, defaultPrefs)
            updateNextButton()
            hideKeyboardPayU()
        }

        cash.setOnClickListener {
            removeTutorial()
            paymentViewModel.updatePaymentMethod(PaymentTypeView.CASH, defaultPrefs)
            updateNextButton()
            hideKeyboardPayU()
        }

        cardDelivery.setOnClickListener {
            removeTutorial()
            paymentViewModel.updatePaymentMethod(PaymentTypeView.CARD, defaultPrefs)
            updateNextButton()
            hideKeyboardPayU()
        }

        twisto.setOnClickListener {
            removeTutorial()
            paymentViewModel.updatePaymentMethod(PaymentTypeView.TWISTO, defaultPrefs)
            updateNextButton()
            hideKeyboardPayU()
        }

        invoice.setOnClickListener {
            removeTutorial()

            // The invoice row works as a toggle. With an invoice attached, a tap clears it;
            // without one, a tap opens the invoice list screen with true.
            if (paymentViewModel.hasInvoice()) {
                paymentViewModel.clearInvoice()
            } else {
                navigation?.showInvoicesListScreen(true)
            }
        }

        // Set once here, and set again on every screenState emission in onResume, so a later
        // change of the promo flag also reaches the view.
        blikPromo.visibility = if (paymentViewModel.isBlikPromoEnabled()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // SubmitOrderClickListener receives the fragment, which gives it access to the internal
        // members such as submittingOrder and startPayUPayment.
        view.findViewById<Button>(R.id.basketScreenSubmit).setOnClickListener(SubmitOrderClickListener(this))

        view.findViewById<Button>(R.id.basketScreenCancel).setOnClickListener {
            // Asks for confirmation first; only the dialog's confirm callback closes the flow and
            // returns to the main screen.
            TutorialUtils.showCancelOrderDialog(view) {
                navigation?.closeAllAndShowMainScreen()
            }
        }

        // Disposed according to the view lifecycle. Results are delivered on the main thread
        // because the subscriber writes to views.
        paymentViewModel.totalPrice.bindToLifecycle(viewLifecycleOwner)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                requireView().findViewById<TextView>(R.id.basketTotalPrice)?.text =
                    formatPriceWithCurrency(it.withDiscount)
                // An empty promoValue hides both promo views; a non-empty one shows them and puts
                // the text into the value view.
                if (it.promoValue.isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.basketAppliedPromoLabel)?.visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.basketAppliedPromoValue)?.visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.basketAppliedPromoValue)?.text = it.promoValue
                } else {
                    requireView().findViewById<TextView>(R.id.basketAppliedPromoLabel)?.visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.basketAppliedPromoValue)?.visibility =
                        View.GONE
                }
            }

        // The tutorial overlay points at paymentWrapper and appears only until the
        // paymentTutorialPlayed preference is true.
        if (showTutorial) {
            showTutorial(
                paymentWrapper,
                getString(R.string.tutorial_payment),
                TutorialType.PAYMENT,
                GuideView.VerticalGravity.bottom
            )
        }
    }

    override fun onResume() {
        super.onResume()

        // Bound until ON_PAUSE, so each resume starts one fresh subscription and subscriptions
        // from earlier resumes do not add up.
        paymentViewModel.screenState
            .bindUntilEvent(this, Lifecycle.Event.ON_PAUSE)
            .subscribe { state ->
                Timber.d("PaymentTest: >> method ==> $state")
                // The promo flag is read again on each state change because the state may have
                // changed it.
                blikPromo.visibility = if (paymentViewModel.isBlikPromoEnabled()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                // payment method, invoice box, PayU error and the finished order
                PaymentStateConsumer(this).accept(state)
            }
    }

    /**
     * While an order is being submitted, the back press is reported as handled (true) and ignored;
     * otherwise the base class decides.
     */
    override fun onBackPressed(): Boolean = submittingOrder || super.onBackPressed()

    /**
     * Checks exactly the row that matches the given type and unchecks the others. Null unchecks
     * all six rows. The invoice row is not touched here.
     */
    internal fun checkMethod(checked: PaymentTypeView?) {
        payu.isChecked = checked == PaymentTypeView.PAYU
        blik.isChecked = checked == PaymentTypeView.BLIK
        googlePay.isChecked = checked == PaymentTypeView.GOOGLE_PAY
        cash.isChecked = checked == PaymentTypeView.CASH
        cardDelivery.isChecked = checked == PaymentTypeView.CARD
        twisto.isChecked = checked == PaymentTypeView.TWISTO
    }

    /**
     * Read by onBackPressed and updateNextButton; while true, back is swallowed and the submit
     * button stays disabled.
     */
    internal var submittingOrder = false

    /**
     * The view model's current paymentType decides the route. BLIK, Google Pay and Twisto rows are
     * handled directly, and every other type, PayU included, uses the method selected in
     * payUWidget.
     */
    internal fun startPayUPayment(uuid: String) {
        currentOrderUuid = uuid
        val screenState = paymentViewModel.screenState

        // The BLIK code is sent only when the field holds exactly 6 characters. For example
        // "123456" is passed as the auth code, while "12345" or an empty field sends null.
        if (screenState.value.paymentType == PaymentTypeView.BLIK) {
            createPayment(
                uuid,
                PaymentType.BLIK_GENERIC,
                "blik",
                blikCodeEd.text?.takeIf { it.length == 6 }?.toString(),
                BlikData(false)
            )
        } else if (screenState.value.paymentType == PaymentTypeView.GOOGLE_PAY) {
            // Waits for the POS id stream. A loading emission shows the spinner, an error fails
            // the payment, and data starts the Google Pay sheet. The subscription ends at ON_STOP.
            paymentViewModel.posId.bindUntilEvent(
                this,
                Lifecycle.Event.ON_STOP
            )
                .subscribe { posId ->
                    when {
                        posId.isLoading -> {
                            loadingLayout.showLoading()
                        }
                        posId.isError -> {
                            paymentViewModel.paymentFailed()
                        }
                        posId.data != null -> {
                            // The total is converted to minor units of PLN. For example
                            // totalAmount 45.99 becomes 4599, and 45.999 becomes 4599 because
                            // toInt drops the fraction. With no orderDetails the cart total is 0.
                            googlePayService.requestGooglePayCard(
                                Cart.Builder()
                                    .withCurrency(Currency.PLN)
                                    .withTotalPrice(
                                        paymentViewModel.orderDetails
                                            ?.totalAmount
                                            ?.movePointRight(2)
                                            ?.toInt() ?: 0
                                    )
                                    .build(),
                                posId.data.merchantPosId,
                                requireActivity().packageName
                            )
                        }
                    }
                }
        } else if (screenState.value.paymentType == PaymentTypeView.TWISTO) {
            // Twisto is sent as PBL with the value "dpt" and no auth code or BLIK data.
            createPayment(
                uuid,
                PaymentType.PBL,
                "dpt",
                null,
                null
            )
        } else {
            // Does nothing when the widget has no selected method.
            payUWidget.paymentMethod.value?.let { paymentMethod ->
                when (paymentMethod.paymentType) {
                    PaymentType.BLIK_GENERIC,
                    PaymentType.BLIK_AMBIGUITY -> {
                        // A BLIK code typed into the widget is passed on; without one the request
                        // still goes out with a null auth code.
                        if (payUWidget.isBlikAuthorizationCodeProvided) {
                            Timber.d("General Blik Payment")
                            createPayment(
                                uuid,
                                paymentMethod.paymentType,
                                "blik",
                                payUWidget.blikAuthorizationCode,
                                BlikData(false)
                            )
                        } else {
                            createPayment(
                                uuid,
                                paymentMethod.paymentType,
                                "blik",
                                null,
                                BlikData(false)
                            )
                        }
                    }
                    PaymentType.BLIK_TOKENS -> {
                        // Saved BLIK tokens sometimes still need a 6-digit code. In that case the
                        // flow matches generic BLIK; otherwise the token alone authorizes.
                        if (payUWidget.isBlikAuthorizationCodeNeeded) {
                            if (payUWidget.isBlikAuthorizationCodeProvided) {
                                Timber.d("Saved Payment with provided blik code")
                                createPayment(
                                    uuid,
                                    paymentMethod.paymentType,
                                    "blik",
                                    payUWidget.blikAuthorizationCode,
                                    BlikData(false)
                                )
                            } else {
                                createPayment(
                                    uuid,
                                    paymentMethod.paymentType,
                                    "blik",
                                    null,
                                    BlikData(false)
                                )
                            }
                        } else {
                            // The saved method's value is sent as the payment value with an empty
                            // auth code, and BlikData(true) marks the token-only flow.
                            Timber.d("Saved Blik Payment with provided token (without 6 digit code)")
                            createPayment(
                                uuid,
                                paymentMethod.paymentType,
                                paymentMethod.value,
                                "",
                                BlikData(true)
                            )
                        }
                    }
                    // Card and pay-by-link methods send the widget's stored value (card token or
                    // bank value) with no auth code or BLIK data.
                    PaymentType.CARD -> {
                        createPayment(
                            uuid,
                            paymentMethod.paymentType,
                            paymentMethod.value
                        )
                    }
                    PaymentType.PBL,
                    PaymentType.PEX -> {
                        createPayment(
                            uuid,
                            paymentMethod.paymentType,
                            paymentMethod.value
                        )
                    }
                    // Same POS-id and cart flow as the Google Pay row above, reached when Google
                    // Pay is chosen inside the PayU widget.
                    PaymentType.GOOGLE_PAY -> {
                        paymentViewModel.posId.bindUntilEvent(
                            this,
                            Lifecycle.Event.ON_STOP
                        )
                            .subscribe { posId ->
                                when {
                                    posId.isLoading -> {
                                        loadingLayout.showLoading()
                                    }
                                    posId.isError -> {
                                        paymentViewModel.paymentFailed()
                                    }
                                    posId.data != null -> {
                                        googlePayService.requestGooglePayCard(
                                            Cart.Builder()
                                                .withCurrency(Currency.PLN)
                                                .withTotalPrice(
                                                    paymentViewModel.orderDetails
                                                        ?.totalAmount
                                                        ?.movePointRight(2)
                                                        ?.toInt() ?: 0
                                                )
                                                .build(),
                                            posId.data.merchantPosId,
                                            requireActivity().packageName
                                        )
                                    }
                                }
                            }
                    }
                }
            }
        }
    }

    /**
     * Maps the SDK payment type to the API method string, sends the request, and turns the result
     * stream into spinner, failure or response handling.
     */
    private fun createPayment(
        uuid: String,
        paymentType: PaymentType,
        paymentValue: String,
        authCode: String? = null,
        blikData: BlikData? = null
    ) {
        // For example CARD maps to "CARD_TOKEN", and BLIK_TOKENS, BLIK_GENERIC, GOOGLE_PAY and PBL
        // all map to "PBL". BLIK_AMBIGUITY and any other type fall through to its toString()
        // value.
        val methodType = when (paymentType) {
            PaymentType.CARD -> "CARD_TOKEN"
            PaymentType.PBL,
            PaymentType.GOOGLE_PAY,
            PaymentType.BLIK_GENERIC,
            PaymentType.BLIK_TOKENS -> "PBL"
            PaymentType.PEX -> "PEX"
            else -> paymentType.toString()
        }
        // Bound until ON_STOP, so a result that arrives after the fragment stops is not delivered
        // here.
        paymentViewModel.createPayment(
            uuid,
            PaymentMethodApi(
                methodType,
                paymentValue,
                authCode,
                blikData
            )
        )
            .bindUntilEvent(
                this,
                Lifecycle.Event.ON_STOP
            )
            .subscribe { result ->
                Timber.d("submitOrder: $result")
                // Conditions are checked in order. A loading emission only shows the spinner, even
                // if it carries data, and an error wins over data.
                when {
                    result.isLoading -> {
                        loadingLayout.showLoading()
                    }
                    result.isError -> {
                        paymentViewModel.paymentFailed()
                    }
                    result.data != null -> {
                        // The previous branch has already checked that data is non-null.
                        handleCreatePaymentResponse(uuid, paymentType, result.data!!)
                    }
                }
            }
    }

    /**
     * The original paymentType, not the mapped API string, decides which web authorization to open
     * for the returned link.
     */
    private fun handleCreatePaymentResponse(
        uuid: String,
        paymentType: PaymentType,
        response: PayuPaymentResponse
    ) {
        Timber.d("handleCreatePaymentResponse uuid: $uuid, paymentType: $paymentType, response: $response")
        // Stored even when it is null, so a later CVV warning never reuses a link from an earlier
        // order.
        currentRedirectUri = response.redirectUri

        if (response.redirectUri != null) {
            when (paymentType) {
                // BLIK and pay-by-link responses with a link always open the PayU web view as
                // PAY_BY_LINK, using the order uuid as the external order id.
                PaymentType.BLIK_GENERIC,
                PaymentType.BLIK_AMBIGUITY,
                PaymentType.BLIK_TOKENS,
                PaymentType.PBL ->
                    WebPaymentService.pay(
                        activity!!,
                        AuthorizationDetails.Builder()
                            .withAuthorizationType(PaymentAuthorization.PAY_BY_LINK)
                            .withContinueUrl(getProperty<String>("CONTINUE_URL"))
                            .withExtOrderId(uuid)
                            .withLink(response.redirectUri)
                            .build()
                    )
                PaymentType.GOOGLE_PAY,
                PaymentType.CARD -> {
                    // Cards and Google Pay open the 3DS web flow only when the backend asks for
                    // authorization; otherwise the payment counts as finished right away. Other
                    // types with a link, such as PEX, do nothing here.
                    if (response.authNeeded)
                        WebPaymentService.pay(
                            activity!!,
                            AuthorizationDetails.Builder()
                                .withAuthorizationType(PaymentAuthorization._3DS)
                                .withContinueUrl(getProperty<String>("CONTINUE_URL"))
                                .withExtOrderId(uuid)
                                .withLink(response.redirectUri)
                                .build()
                        )
                    else
                        paymentFinished()
                }
                else -> {
                }
            }
        } else {
            // No redirect link means nothing more is needed from the user, so the payment is
            // reported as successful.
            paymentFinished()
        }
    }

    /**
     * Passes the hosting activity to the view model's success handling.
     */
    private fun paymentFinished() {
        paymentViewModel.paymentSuccess(requireActivity())
    }

    /**
     * Shows the BLIK code field, its layout and hint text only while the BLIK row is checked. It
     * then enables submit when some method is ready and no submission is running.
     */
    internal fun updateNextButton() {
        Timber.e("updateNextButton blik.isChecked ${blik.isChecked}")
        if (blik.isChecked) {
            blikCodeEd.visibility = View.VISIBLE
            blikCodeEdTextInputLayout.visibility = View.VISIBLE
            blikText.visibility = View.VISIBLE
        } else {
            blikCodeEd.visibility = View.GONE
            blikCodeEdTextInputLayout.visibility = View.GONE
            blikText.visibility = View.GONE
        }

        val submitButton = requireView().findViewById<Button>(R.id.basketScreenSubmit)

        // The PayU row counts only once a concrete method has also been chosen in the widget. A
        // checked PayU row with no widget choice keeps submit disabled.
        val paymentTypePayUCandidate =
            payu.isChecked && paymentViewModel.screenState.value.payUMethodChosen

        // Invoice is not part of this check, so an invoice alone never enables submit.
        if (paymentTypePayUCandidate || cash.isChecked || cardDelivery.isChecked || blik.isChecked || googlePay.isChecked || twisto.isChecked) {
            submitButton.isEnabled = !submittingOrder
        } else {
            submitButton.isEnabled = false
        }
    }

    /**
     * Dispatches results by request code. 501 goes to the web payment handling and 1236 to the
     * Google Pay handling. Any other code is ignored.
     */
    fun onPaymentResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        if (requestCode == 501) {
            Timber.d("paymentDetails: $data")
            // A web payment result without data counts as a failure.
            if (data != null) {
                webPaymentResult(WebPaymentService.extractPaymentResult(data))
            } else {
                paymentError()
            }
        } else if (requestCode == 1236) {
            // Result codes other than OK, CANCELED and RESULT_ERROR are ignored.
            when (resultCode) {
                Activity.RESULT_OK -> googlePayResult(data)
                Activity.RESULT_CANCELED -> googlePayCancelled()
                AutoResolveHelper.RESULT_ERROR -> googlePayError(data)
            }
        }
    }

    /**
     * Null details or a null status are ignored. Cancel, payment error and SSL errors fail the
     * payment, and SUCCESS completes it. Other statuses are ignored.
     */
    private fun webPaymentResult(paymentDetails: PaymentDetails?) {
        if (paymentDetails != null) {
            paymentDetails.webPaymentStatus?.let { webResultCode ->
                when (webResultCode) {
                    WebPaymentStatus.CANCEL_PAYMENT,
                    WebPaymentStatus.PAYMENT_ERROR,
                    WebPaymentStatus.SSL_VALIDATION_ERROR -> paymentViewModel.paymentFailed()
                    WebPaymentStatus.SUCCESS -> paymentViewModel.paymentSuccess(requireActivity())
                    // Starts CVV validation on the link stored by handleCreatePaymentResponse, and
                    // fails the payment if no link was stored. Only CVV cancel, error and success
                    // change the state; other CVV statuses are ignored.
                    WebPaymentStatus.WARNING_CONTINUE_CVV -> {
                        currentRedirectUri?.let { redirectUri ->
                            CvvValidationService.validateCvv(
                                requireActivity(),
                                AuthorizationDetails.Builder()
                                    .withLink(redirectUri)
                                    .build(),
                                object : CvvValidationListener {
                                    override fun onValidationCompleted(cvvPaymentStatus: CvvPaymentStatus) {
                                        when (cvvPaymentStatus) {
                                            CvvPaymentStatus.CANCEL_PAYMENT,
                                            CvvPaymentStatus.PAYMENT_ERROR -> paymentViewModel.paymentFailed()
                                            CvvPaymentStatus.SUCCESS -> paymentViewModel.paymentSuccess(
                                                requireActivity()
                                            )
                                            else -> {
                                            }
                                        }
                                    }
                                }
                            )
                        } ?: paymentViewModel.paymentFailed()
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private fun paymentError() {
        paymentViewModel.paymentFailed()
    }

    /**
     * Turns the Google Pay result into a token and sends it for the stored order. A missing token,
     * missing order uuid or missing data fails the payment.
     */
    private fun googlePayResult(data: Intent?) {
        if (data != null) {
            val token = googlePayService.handleGooglePayResultData(data)
            val uuid = currentOrderUuid
            if (token != null && uuid != null) {
                // The Google Pay token goes in as the auth code, with type PBL and the value "ap".
                createPayment(
                    uuid,
                    PaymentType.PBL,
                    "ap",
                    token.googlePayToken
                )
            } else {
                Timber.e("payment failed token is null: ${token == null}, uuid: $uuid")
                paymentViewModel.paymentFailed()
            }
        } else {
            Timber.e("payment failed google pay result data is null")
            paymentViewModel.paymentFailed()
        }
    }

    /**
     * Closing the Google Pay sheet without paying is treated as a failed payment.
     */
    private fun googlePayCancelled() {
        Timber.e("payment failed google pay cancelled")
        paymentViewModel.paymentFailed()
    }

    /**
     * Logs the status decoded by the service, then fails the payment.
     */
    private fun googlePayError(data: Intent?) {
        Timber.e("google pay error status: ${googlePayService.handleGooglePayErrorStatus(data)}")
        paymentViewModel.paymentFailed()
    }

    /**
     * CAN_GO_BACK is the argument key read by canGoBack, and its value is "SHOW_DETAILS".
     */
    companion object {
        val TAG = "PaymentFragment"
        val CAN_GO_BACK = "SHOW_DETAILS"
        val DEFAULT_PAYMENT_METHOD = "defaultPaymentMethod"
    }

    /**
     * True until the paymentTutorialPlayed preference is set. A missing preference counts as not
     * played, so the tutorial shows.
     */
    private val showTutorial: Boolean
        get() = !tutorialPrefs.getBoolean("paymentTutorialPlayed", false)
}
