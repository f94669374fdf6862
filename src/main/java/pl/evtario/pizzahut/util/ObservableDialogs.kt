/*
 * Shows modal Android dialogs and returns the user's answer as an RxJava Flowable. Each builder
 * either forwards to another builder or wraps Flowable.create. On subscription it inflates a
 * layout, fills its views, wires buttons that emit one value and complete, then shows the dialog.
 * Dismiss and cancel listeners emit a fallback value (false or CANCEL), or for the input dialog
 * just complete. Registering dialog.dismiss as the emitter's cancellable ties the dialog's
 * lifetime to the subscription. Builders that take a nullable Context return an empty Flowable
 * when it is null.
 */
package pl.evtario.pizzahut.util

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.view.ClearableEditText

/**
 * Stateless holder: every builder lives in the companion object and creates a new Dialog per
 * subscription, so nothing is shared between calls.
 */
class ObservableDialogs {

    /**
     * Result of the extended-waiting-time dialog; CANCEL is what closing the dialog without
     * pressing either button produces.
     */
    enum class ExtendedTimeSelection {
        WAIT_LONGER,
        TAKE_AWAY,
        CANCEL
    }

    companion object {

        /**
         * Forwards to dialogYesNo unchanged, so it behaves identically, with no image shown since
         * imageRes keeps its default of 0.
         */
        fun dialogYesNoError(
            context: Context,
            title: String = "",
            message: String,
            yesText: String = context.getString(R.string.yes),
            noText: String = context.getString(R.string.no),
            cancelable: Boolean = true
        ): Flowable<Boolean> {
            return dialogYesNo(context, title, message, yesText, noText, cancelable)
        }

        /**
         * Forwards to the String overload of dialogOk with no image, so the result is true for OK
         * and false for any other way of closing.
         */
        fun dialogOkError(
            context: Context,
            title: String = "",
            message: String,
            okText: String = getString(R.string.ok)
        ): Flowable<Boolean> {
            return dialogOk(context, title, message, okText)
        }

        /**
         * Emits exactly one Boolean and completes: true only from the yes button, false from the
         * no button, back press, outside touch or dismissal.
         */
        @SuppressLint("CheckResult")
        fun dialogYesNo(
            context: Context,
            title: String = "",
            message: String,
            yesText: String = context.getString(R.string.yes),
            noText: String = context.getString(R.string.no),
            cancelable: Boolean = true,
            imageRes: Int = 0
        ): Flowable<Boolean> {
            // The lambda runs on every subscribe, so subscribing twice shows two dialogs, and it
            // builds views on the subscribing thread, which therefore must be one that may touch
            // the UI. MISSING backpressure is enough because at most one item is emitted.
            return Flowable.create({ subscriber ->
                val dialog = Dialog(context)
                val view = LayoutInflater.from(context).inflate(R.layout.dialog_yes_no, null)
                dialog.setContentView(view)
                if (title.isNotEmpty()) {
                    view.findViewById<TextView>(R.id.title).text = title
                } else {
                    view.findViewById<TextView>(R.id.title).visibility = View.GONE
                }
                if (message.isNotEmpty()) {
                    view.findViewById<TextView>(R.id.body).text = message
                } else {
                    view.findViewById<TextView>(R.id.body).visibility = View.GONE
                }
                // An imageRes of 0 means no image, so the ImageView is collapsed rather than left
                // empty.
                if (imageRes == 0) {
                    view.findViewById<ImageView>(R.id.image).visibility = View.GONE
                } else {
                    view.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.image).setImageResource(imageRes)
                }
                view.findViewById<Button>(R.id.yes).text = yesText
                view.findViewById<Button>(R.id.no).text = noText
                // onComplete disposes the emitter, which runs the cancellable and dismisses the
                // dialog; the dismiss listener's later onNext(false) is dropped because the
                // emitter is already finished, so the caller still sees only true.
                view.findViewById<Button>(R.id.yes).setOnClickListener {
                    subscriber.onNext(true)
                    subscriber.onComplete()
                }
                view.findViewById<Button>(R.id.no).setOnClickListener {
                    subscriber.onNext(false)
                    subscriber.onComplete()
                }
                dialog.window?.setBackgroundDrawableResource(R.drawable.card_background)

                // Covers closing by any route other than the buttons; whichever of the cancel or
                // dismiss listeners fires first decides the value, and later emissions are
                // ignored.
                dialog.setOnDismissListener {
                    subscriber.onNext(false)
                    subscriber.onComplete()
                }
                dialog.setOnCancelListener {
                    subscriber.onNext(false)
                    subscriber.onComplete()
                }
                // Only this builder forwards the cancelable flag; with false, back press and
                // outside touch no longer close the dialog, leaving the two buttons or disposal as
                // the ways out.
                dialog.setCancelable(cancelable)
                // Disposing the subscription (for example when the screen that subscribed is torn
                // down) dismisses the dialog; the dismiss listener then fires, but its emission is
                // ignored because the subscription is already cancelled.
                subscriber.setCancellable { dialog.dismiss() }
                dialog.show()
            }, BackpressureStrategy.MISSING)
        }

        /**
         * Single-button variant using the dialog_ok_left layout and full-width window; true only
         * from the OK button, false for any other close.
         */
        @SuppressLint("CheckResult")
        fun dialogOkTextLeft(
            context: Context,
            title: String = "",
            message: String,
            okText: String = getString(R.string.ok),
            imageRes: Int = 0
        ): Flowable<Boolean> {
            return Flowable.create({ subscriber ->
                val dialog = Dialog(context)
                val view = LayoutInflater.from(context).inflate(R.layout.dialog_ok_left, null)
                dialog.setContentView(view)
                if (title.isNotEmpty()) {
                    view.findViewById<TextView>(R.id.title).text = title
                } else {
                    view.findViewById<TextView>(R.id.title).visibility = View.GONE
                }
                if (imageRes == 0) {
                    view.findViewById<ImageView>(R.id.image).visibility = View.GONE
                } else {
                    view.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.image).setImageResource(imageRes)
                }
                view.findViewById<TextView>(R.id.title).text = title
                view.findViewById<TextView>(R.id.body).text = message
                view.findViewById<Button>(R.id.ok).text = okText
                view.findViewById<Button>(R.id.ok).setOnClickListener {
                    subscriber.onNext(true)
                    subscriber.onComplete()
                }

                dialog.window?.setBackgroundDrawableResource(R.drawable.card_background)
                // Must run after setContentView so the window exists; stretches the dialog to
                // screen width while height follows the content.
                dialog.window?.setLayout(MATCH_PARENT, WRAP_CONTENT)

                dialog.setOnDismissListener {
                    subscriber.onNext(false)
                    subscriber.onComplete()
                }
                dialog.setOnCancelListener {
                    subscriber.onNext(false)
                    subscriber.onComplete()
                }
                subscriber.setCancellable { dialog.dismiss() }
                dialog.show()
            }, BackpressureStrategy.MISSING)
        }

        /**
         * Single-button dialog with plain-text body; true from OK, false from back press, outside
         * touch or dismissal.
         */
        @SuppressLint("CheckResult")
        fun dialogOk(
            context: Context,
            title: String = "",
            message: String,
            okText: String = getString(R.string.ok),
            imageRes: Int = 0
        ): Flowable<Boolean> {
            return Flowable.create({ subscriber ->
                val dialog = Dialog(context)
                val view = LayoutInflater.from(context).inflate(R.layout.dialog_ok, null)
                dialog.setContentView(view)
                if (title.isNotEmpty()) {
                    view.findViewById<TextView>(R.id.title).text = title
                } else {
                    view.findViewById<TextView>(R.id.title).visibility = View.GONE
                }
                if (imageRes == 0) {
                    view.findViewById<ImageView>(R.id.image).visibility = View.GONE
                } else {
                    view.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.image).setImageResource(imageRes)
                }
                view.findViewById<TextView>(R.id.title).text = title
                view.findViewById<TextView>(R.id.body).text = message
                view.findViewById<Button>(R.id.ok).text = okText
                view.findViewById<Button>(R.id.ok).setOnClickListener {
                    subscriber.onNext(true)
                    subscriber.onComplete()
                }

                dialog.window?.setBackgroundDrawableResource(R.drawable.card_background)

                dialog.setOnDismissListener {
                    subscriber.onNext(false)
                    subscriber.onComplete()
                }
                dialog.setOnCancelListener {
                    subscriber.onNext(false)
                    subscriber.onComplete()
                }
                subscriber.setCancellable { dialog.dismiss() }
                dialog.show()
            }, BackpressureStrategy.MISSING)
        }

        /**
         * Same as the String overload, but the body is a Spanned, so formatting spans in the
         * message are kept when set on the TextView.
         */
        @SuppressLint("CheckResult")
        fun dialogOk(
            context: Context,
            title: String = "",
            message: Spanned,
            okText: String = getString(R.string.ok),
            imageRes: Int = 0
        ): Flowable<Boolean> {
            return Flowable.create({ subscriber ->
                val dialog = Dialog(context)
                val view = LayoutInflater.from(context).inflate(R.layout.dialog_ok, null)
                dialog.setContentView(view)
                if (title.isNotEmpty()) {
                    view.findViewById<TextView>(R.id.title).text = title
                } else {
                    view.findViewById<TextView>(R.id.title).visibility = View.GONE
                }
                if (imageRes == 0) {
                    view.findViewById<ImageView>(R.id.image).visibility = View.GONE
                } else {
                    view.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.image).setImageResource(imageRes)
                }
                view.findViewById<TextView>(R.id.title).text = title
                view.findViewById<TextView>(R.id.body).text = message
                view.findViewById<Button>(R.id.ok).text = okText
                view.findViewById<Button>(R.id.ok).setOnClickListener {
                    subscriber.onNext(true)
                    subscriber.onComplete()
                }

                dialog.window?.setBackgroundDrawableResource(R.drawable.card_background)

                dialog.setOnDismissListener {
                    subscriber.onNext(false)
                    subscriber.onComplete()
                }
                dialog.setOnCancelListener {
                    subscriber.onNext(false)
                    subscriber.onComplete()
                }
                subscriber.setCancellable { dialog.dismiss() }
                dialog.show()
            }, BackpressureStrategy.MISSING)
        }

        /**
         * Single-button dialog whose HTML message becomes tappable links; true from OK, false for
         * any other close.
         */
        fun dialogScrollHiperlinks(
            context: Context,
            title: String = "",
            message: String,
            okText: String = getString(R.string.ok)
        ): Flowable<Boolean> {

            return Flowable.create({ subscriber ->
                val dialog = Dialog(context)
                val view = LayoutInflater.from(context).inflate(R.layout.dialog_scroll, null)
                dialog.setContentView(view)
                if (title.isNotEmpty()) {
                    view.findViewById<TextView>(R.id.title).text = title
                } else {
                    view.findViewById<TextView>(R.id.title).visibility = View.GONE
                }

                view.findViewById<TextView>(R.id.title).text = title
                // The message is parsed as HTML by fromHtmlCompat, so tags in it become formatted
                // text and link spans rather than being shown literally.
                view.findViewById<TextView>(R.id.body).text = message.fromHtmlCompat()
                // Without a link-aware movement method, the link spans produced above would
                // display but not respond to taps.
                view.findViewById<TextView>(R.id.body).movementMethod = BetterLinkMovementMethod.getInstance()
                view.findViewById<Button>(R.id.ok).text = okText
                view.findViewById<Button>(R.id.ok).setOnClickListener {
                    subscriber.onNext(true)
                    subscriber.onComplete()
                }

                dialog.window?.setBackgroundDrawableResource(R.drawable.card_background)

                dialog.setOnDismissListener {
                    subscriber.onNext(false)
                    subscriber.onComplete()
                }
                dialog.setOnCancelListener {
                    subscriber.onNext(false)
                    subscriber.onComplete()
                }
                subscriber.setCancellable { dialog.dismiss() }
                // Copying the current window attributes first keeps everything except width and
                // height as they were. Example: a screen 360 dp wide gets FILL_PARENT, while one
                // 600 dp wide gets a width of 500.toPx.
                val lp = WindowManager.LayoutParams()
                lp.copyFrom(dialog.window?.attributes)
                // Full width on narrow screens, otherwise capped at 500 dp
                lp.width = if (context.resources.displayMetrics.widthPixels.toDp() < 500)
                    WindowManager.LayoutParams.FILL_PARENT else 500.toPx
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                dialog.window?.attributes = lp
                dialog.show()
            }, BackpressureStrategy.MISSING)
        }

        /**
         * Emits the entered text and completes on yes; the no button, back press, outside touch
         * and dismissal complete without emitting, so callers see an empty stream for anything but
         * a confirmed entry.
         */
        fun dialogInput(
            context: Context?,
            title: String = "",
            message: String,
            hint: String,
            inputType: Int,
            yesText: String = context?.getString(R.string.yes) ?: "",
            noText: String = context?.getString(R.string.no) ?: ""
        ): Flowable<String> {
            // A null context yields Flowable.empty, so the defaults using context?.getString and
            // falling back to an empty string never reach a dialog.
            if (context != null) {
                return Flowable.create({ subscriber ->
                    val dialog = Dialog(context)
                    val view = LayoutInflater.from(context).inflate(R.layout.dialog_input, null)
                    dialog.setContentView(view)
                    if (title.isNotEmpty()) {
                        view.findViewById<TextView>(R.id.title).text = title
                    } else {
                        view.findViewById<TextView>(R.id.title).visibility = View.GONE
                    }
                    view.findViewById<ClearableEditText>(R.id.input).hint = hint
                    view.findViewById<ClearableEditText>(R.id.input).inputType = inputType
                    view.findViewById<TextView>(R.id.body).text = message
                    view.findViewById<Button>(R.id.yes).text = yesText
                    view.findViewById<Button>(R.id.no).text = noText
                    // The text is read at click time; an empty field still emits an empty string,
                    // which differs from the no-emission completion of the other paths.
                    view.findViewById<Button>(R.id.yes).setOnClickListener {
                        subscriber.onNext(view.findViewById<ClearableEditText>(R.id.input).text.toString())
                        subscriber.onComplete()
                    }
                    // Completes without a value, so a subscriber relying on onNext alone cannot
                    // tell this apart from a back press.
                    view.findViewById<Button>(R.id.no).setOnClickListener {
                        subscriber.onComplete()
                    }

                    dialog.window?.setBackgroundDrawableResource(R.drawable.card_background)

                    // Completing here after a yes click is harmless: the emitter is already
                    // finished, so the extra onComplete does nothing.
                    dialog.setOnDismissListener {
                        subscriber.onComplete()
                    }
                    dialog.setOnCancelListener {
                        subscriber.onComplete()
                    }
                    subscriber.setCancellable { dialog.dismiss() }
                    dialog.show()
                }, BackpressureStrategy.MISSING)
            } else {
                // With no context no dialog can be built, so the stream completes at once without
                // a value.
                return Flowable.empty<String>()
            }
        }

        /**
         * Emits true when the user taps either the stars image or the rate button, and false for
         * the cancel button or any other close.
         */
        fun dialogRate(
                context: Context?
        ): Flowable<Boolean> {
            if (context != null) {
                return Flowable.create({ subscriber ->
                    val dialog = Dialog(context)
                    val view = LayoutInflater.from(context).inflate(R.layout.dialog_rate, null)
                    dialog.setContentView(view)
                    view.findViewById<Button>(R.id.rateCancel).setOnClickListener {
                        subscriber.onNext(false)
                        subscriber.onComplete()
                    }
                    // The stars image is clickable too and gives the same answer as the rate
                    // button.
                    view.findViewById<ImageView>(R.id.stars).setOnClickListener {
                        subscriber.onNext(true)
                        subscriber.onComplete()
                    }
                    view.findViewById<Button>(R.id.rate).setOnClickListener {
                        subscriber.onNext(true)
                        subscriber.onComplete()
                    }

                    dialog.window?.setBackgroundDrawableResource(R.drawable.card_background)

                    dialog.setOnDismissListener {
                        subscriber.onNext(false)
                        subscriber.onComplete()
                    }
                    dialog.setOnCancelListener {
                        subscriber.onNext(false)
                        subscriber.onComplete()
                    }
                    subscriber.setCancellable { dialog.dismiss() }
                    dialog.show()
                }, BackpressureStrategy.MISSING)
            } else {
                return Flowable.empty<Boolean>()
            }
        }

        /**
         * Emits WAIT_LONGER or TAKE_AWAY from the two buttons and CANCEL when the dialog is closed
         * any other way; only the button choices are reported to analytics.
         */
        fun dialogExtendedWaitingTime(
            context: Context?,
            analyticsHelper: AnalyticsHelper
        ) : Flowable<ExtendedTimeSelection> {
            if (context != null) {
                return Flowable.create({ subscriber ->
                    val dialog = Dialog(context)
                    val view = LayoutInflater.from(context).inflate(R.layout.dialog_extended_waiting_time, null)
                    dialog.setContentView(view)
                    // Looked up on the dialog rather than the view; this works because
                    // setContentView has already attached the inflated layout. The description
                    // text is styled with the font resource passed to getCalligraphyStyledText.
                    dialog.findViewById<TextView>(R.id.extTimeBody).text = context.resources
                            .getCalligraphyStyledText(R.string.extended_time_description, R.string.open_sans_extrabold_font)
                    dialog.window?.setBackgroundDrawableResource(R.drawable.card_background)
                    // Applied after setContentView so the window exists; the dialog spans screen
                    // width and wraps its content height.
                    dialog.window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
                    view.findViewById<TextView>(R.id.buttonLeft).setOnClickListener {
                        subscriber.onNext(ExtendedTimeSelection.WAIT_LONGER)
                        subscriber.onComplete()
                        // Runs after onComplete has already dismissed the dialog through the
                        // cancellable, so the analytics event is sent even though the subscriber
                        // is finished.
                        analyticsHelper.extendedDeliveryPopupAction("wait_longer")
                    }
                    view.findViewById<TextView>(R.id.buttonRight).setOnClickListener {
                        subscriber.onNext(ExtendedTimeSelection.TAKE_AWAY)
                        subscriber.onComplete()
                        analyticsHelper.extendedDeliveryPopupAction("takeaway")
                    }

                    // A button press has already completed the emitter, so this CANCEL only
                    // reaches the subscriber when the dialog closes without a button choice.
                    dialog.setOnDismissListener {
                        subscriber.onNext(ExtendedTimeSelection.CANCEL)
                        subscriber.onComplete()
                    }
                    dialog.setOnCancelListener {
                        subscriber.onNext(ExtendedTimeSelection.CANCEL)
                        subscriber.onComplete()
                    }
                    subscriber.setCancellable { dialog.dismiss() }
                    dialog.show()
                }, BackpressureStrategy.MISSING)
            } else {
                // With no context the stream completes empty, so the caller receives neither a
                // selection nor CANCEL.
                return Flowable.empty<ExtendedTimeSelection>()
            }
        }
    }
}
