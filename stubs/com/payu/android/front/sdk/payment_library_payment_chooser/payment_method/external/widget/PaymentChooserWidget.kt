// Stand-in for the payment provider SDK's method chooser: lists the payment methods it is given and keeps the user's choice.
package com.payu.android.front.sdk.payment_library_payment_chooser.payment_method.external.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.payu.android.front.sdk.payment_library_google_pay_adapter.GooglePayAdapter
import com.payu.android.front.sdk.payment_library_payment_chooser.payment_method.external.listener.PaymentMethodsCallback
import com.payu.android.front.sdk.payment_library_payment_chooser.payment_method.external.listener.PosIdListener
import com.payu.android.front.sdk.payment_library_payment_chooser.payment_method.internal.providers.PaymentMethodActions
import com.payu.android.front.sdk.payment_library_payment_methods.model.PaymentMethod
import com.payu.android.front.sdk.payment_library_payment_methods.model.PaymentType

/**
 * One radio button per payment method, and a field for the 6-digit BLIK code shown while a BLIK
 * method that needs it is chosen. The methods and the POS id come from the app's
 * [PaymentMethodActions], named by its string resource "payu_payment_methods_fqcn". Google Pay is
 * never among them: the app does not switch that feature on.
 */
class PaymentChooserWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val methodsGroup = RadioGroup(context)
    private val blikCodeInput = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(BLIK_CODE_LENGTH))
        hint = "BLIK"
        visibility = View.GONE
    }
    private val methods = mutableListOf<PaymentMethod>()
    private val chosen = MutableLiveData<PaymentMethod?>(null)
    private var posId: String? = null
    private val onChecked = RadioGroup.OnCheckedChangeListener { _, checkedId ->
        chosen.value = methods.getOrNull(checkedId - 1)
        blikCodeInput.visibility = if (isBlikAuthorizationCodeNeeded) View.VISIBLE else View.GONE
    }

    /** The chosen method; null while none is. */
    val paymentMethod: LiveData<PaymentMethod?> get() = chosen

    val isBlikAuthorizationCodeNeeded: Boolean
        get() = chosen.value?.paymentType.let { it == PaymentType.BLIK_GENERIC || it == PaymentType.BLIK_AMBIGUITY }

    val isBlikAuthorizationCodeProvided: Boolean
        get() = blikAuthorizationCode.length == BLIK_CODE_LENGTH

    val blikAuthorizationCode: String
        get() = blikCodeInput.text.toString()

    init {
        orientation = VERTICAL
        addView(methodsGroup)
        addView(blikCodeInput)
        methodsGroup.setOnCheckedChangeListener(onChecked)
        fetchPaymentMethods()
    }

    private fun fetchPaymentMethods() {
        val name = resources.getIdentifier("payu_payment_methods_fqcn", "string", context.packageName)
        if (name == 0 || isInEditMode) return
        val actions = Class.forName(context.getString(name)).getConstructor(Context::class.java)
            .newInstance(context) as PaymentMethodActions
        val main = Handler(Looper.getMainLooper())
        actions.providePosId(object : PosIdListener {
            override fun onPosId(posId: String) = actions.providePaymentMethods(object : PaymentMethodsCallback {
                override fun onFetched(methods: List<PaymentMethod>) {
                    main.post { setPaymentMethods(methods, posId) }
                }
            })
        })
    }

    /** Offers [methods] (the preferred one chosen) for payments to the merchant's [posId]. */
    private fun setPaymentMethods(methods: List<PaymentMethod>, posId: String) {
        this.posId = posId
        this.methods.clear()
        this.methods.addAll(methods)
        showMethods()
    }

    fun cleanPaymentMethods() {
        methods.clear()
        showMethods()
    }

    /** The adapter serves Google Pay, a feature the app leaves off. */
    fun setPaymentMethodsAdapter(adapter: GooglePayAdapter) = Unit

    private fun showMethods() {
        val previous = chosen.value
        methodsGroup.setOnCheckedChangeListener(null)
        methodsGroup.clearCheck()
        methodsGroup.removeAllViews()
        methods.forEachIndexed { index, method ->
            methodsGroup.addView(RadioButton(context).apply {
                id = index + 1
                text = method.name
            })
        }
        methodsGroup.setOnCheckedChangeListener(onChecked)
        val selected = methods.indexOf(previous).takeIf { it >= 0 } ?: methods.indexOfFirst { it.preferred }
        if (selected >= 0) methodsGroup.check(selected + 1) else onChecked.onCheckedChanged(methodsGroup, View.NO_ID)
    }

    private companion object {
        const val BLIK_CODE_LENGTH = 6
    }
}
