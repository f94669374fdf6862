/*
 * Runs the profile-editing screen: name, email, phone with an SMS-code step, password, two
 * marketing-consent switches, avatar picking and account deletion. onViewCreated wires every
 * listener through setupViews, builds the image picker, and only on first creation shows the
 * cached user name and subscribes to the profile stream. Each text field shows its submit/cancel
 * row only while its text is non-empty and differs from the cached profile, and cancel writes the
 * cached value back. Consent switches save the cached profile at once, and the internal methods
 * are the entry points used by the helper consumer and listener classes.
 */
package pl.evtario.pizzahut.ui.profile

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.squareup.picasso.Picasso
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_profile_edit.*

import me.saket.bettermovementmethod.BetterLinkMovementMethod

import org.koin.android.architecture.ext.viewModel

import pl.aprilapps.easyphotopicker.ChooserType
import pl.aprilapps.easyphotopicker.EasyImage
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.LceFieldsException
import pl.evtario.pizzahut.api.UpdateUserProfileResponse
import pl.evtario.pizzahut.api.UserProfile
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.util.fromHtmlCompat
import pl.evtario.pizzahut.util.getTextString
import pl.evtario.pizzahut.util.setTextString
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.util.unknownError

class EditProfileFragment : BaseMainFragment() {

    override val screenNameResId: Int = R.string.screen_profile_edit
    override val viewLayoutId: Int = R.layout.fragment_profile_edit

    /**
     * Resolved lazily through Koin; its cached profile is the reference that the field watchers,
     * cancel buttons and consent switches compare against or write to.
     */
    val viewModel by viewModel<EditProfileViewModel>()

    /**
     * Assigned in onViewCreated, so onActivityResult or openGallery running before that would
     * throw UninitializedPropertyAccessException.
     */
    lateinit var easyImage: EasyImage


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        agreementNote.text = getString(R.string.agreements_note).fromHtmlCompat()
        agreementNote.movementMethod = BetterLinkMovementMethod.getInstance()

        agreementNote2.text = getString(R.string.agreements_note_2nd).fromHtmlCompat()
        agreementNote2.movementMethod = BetterLinkMovementMethod.getInstance()
        // The old-password reveal button stays hidden until the focus listener in
        // handlePasswordChange clears the placeholder text.
        oldPasswordVisabilityBouuon.visibility=View.GONE

        // The chooser offers both camera and gallery, and picked images are not copied into the
        // public gallery folder.
        easyImage = EasyImage.Builder(requireContext())
                .setChooserType(ChooserType.CAMERA_AND_GALLERY)
                .setCopyImagesToPublicGalleryFolder(false)
                .build()

        // On recreation the fields are not refilled here and no second profile subscription is
        // started.
        if (savedInstanceState == null) {
            fillBasicProfileData()
            loadProfile()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // EasyImage checks whether the request code is its own and reports the picked image or
        // error to AvatarPickerCallback.
        easyImage.handleActivityResult(requestCode, resultCode, data,
                                      requireActivity(),
                                      AvatarPickerCallback(this))
    }

    fun openGallery() {
        easyImage.openGallery(this)
    }

    private fun setupViews() {
        // The keyboard is hidden before leaving; if navigation is null, only the keyboard is
        // hidden.
        toolbar.setNavigationOnClickListener {
            hideKeyboard()
            navigation?.goBack()
        }
        editProfileAvatarView.setOnClickListener {
            openGallery()
        }

        // Shows the cached avatar at once, before the profile request in loadProfile returns.
        viewModel.userProfileCached?.let {
            val avatarUrl = it.avatarLink
            loadAvatar(avatarUrl)
        }

        handleNameChange()
        handlePhoneChange()
        handleEmailChange()
        handlePasswordChange()
        handelDeleteAccount()
        handleAgreements()

        // Bound to the view lifecycle, so the subscription is disposed when the view is destroyed
        // and the consumer never touches dead views.
        viewModel.choseAvatarStateSingleEvent.bindToLifecycle(viewLifecycleOwner)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ChoseAvatarStateConsumer(this))


    }

    private fun handleAgreements() {

        // The cached value is compared with isChecked so that setting the switch in code to a
        // value the cache already holds, as fillExtendedProfileData does, sends no request. The
        // cached object is changed in place, and that same object is sent to saveProfile.
        acceptEmail.setOnCheckedChangeListener { buttonView, isChecked ->
            val user = viewModel.userProfileCached
            if (user != null) {
                if (user.agreements.acceptMarketingEmailAgreement != isChecked) {
                    user.agreements.acceptMarketingEmailAgreement = isChecked
                    viewModel.saveProfile(user)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .bindToLifecycle(viewLifecycleOwner)
                            .subscribe(AgreementsSaveConsumer(this,
                                    isChecked))

                }

            } else {
                // Without a cached profile nothing is saved, and the switch keeps the state the
                // user just gave it.
                showNetworkError(getString(R.string.error_happened))

            }

        }

        // Same flow as the email switch, but for the SMS consent flag, with its own consumer for
        // the result.
        acceptSms.setOnCheckedChangeListener { buttonView, isChecked ->
            val user = viewModel.userProfileCached
            if (user != null) {
                if (user.agreements.acceptMarketingSmsAgreement != isChecked) {
                    user.agreements.acceptMarketingSmsAgreement = isChecked
                    viewModel.saveProfile(user)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .bindToLifecycle(viewLifecycleOwner)
                            .subscribe(AgreementsSaveSecondConsumer(this, isChecked))

                }
            } else {
                showNetworkError(getString(R.string.error_happened))
            }

        }
    }

    private fun saveProfile() {

    }

    private fun handelDeleteAccount() {
        deleteAccount.setOnClickListener(DeleteAccountClickListener(this))
    }

    private fun handlePhoneChange() {
        editProfilePhoneNumber.addTextChangedListener(object : TextWatcher {
            // Example: cached phone "123", typing "1234" shows the buttons, and deleting back to
            // "123" hides them. Clearing the field hides them too, even though "" differs from the
            // cache. If no profile is cached, any non-empty text shows them.
            override fun afterTextChanged(s: Editable) {

                val newValue = s.toString()
                val oldValue = viewModel.userProfileRepository.userProfileCached?.phoneNo

                if (newValue == oldValue) {
                    phoneButtonsContainer.visibility = View.GONE
                } else {
                    phoneButtonsContainer.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE

                }


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Returning true consumes the keyboard action only while a change is pending; false lets
        // the default editor action run.
        editProfilePhoneNumber.setOnEditorActionListener { v, actionId, event ->
            if (phoneButtonsContainer.visibility == View.VISIBLE) {
                hideKeyboard()
                true
            } else {
                false
            }
        }
        phoneSubmit.setOnClickListener(PhoneChangeClickListener(this))

        smsNext.setOnClickListener(SmsNextClickListener(this))
        // Hides and clears only the SMS code; the typed phone number stays as it is.
        smsCancel.setOnClickListener {
            smsCodeContainer.visibility = View.GONE
            smsCode.text = null

        }
        // Writing the cached number back fires the phone watcher, which hides the buttons because
        // the text now equals the cache.
        phoneCancel.setOnClickListener {
            smsCodeContainer.visibility = View.GONE
            viewModel.userProfileCached?.let {
                editProfilePhoneNumber.setTextString(it.phoneNo)

            }
        }


    }

    private fun handlePasswordChange() {

        oldPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

                // Unlike the other fields, nothing is compared with the profile: any non-empty old
                // password shows the submit/cancel row.
                passwordButtonsContainer.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        oldPassword.setOnEditorActionListener { v, actionId, event ->
            if (passwordButtonsContainer.visibility == View.VISIBLE) {
                hideKeyboard()
                true
            } else {
                false
            }
        }



        // hasFocus is not checked, so the placeholder is cleared on whichever focus change comes
        // first, gaining or losing.
        oldPassword.setOnFocusChangeListener { v, hasFocus ->
            // The field still holds the dummy placeholder: clear it and allow toggling visibility
            if(oldPassword.getTextString()=="aaaaaaaa"){
                oldPassword.text=null
                oldPasswordVisabilityBouuon.visibility=View.VISIBLE
            }


        }
        passwordSubmit.setOnClickListener(PasswordChangeClickListener(this))
        // Clearing oldPassword makes its watcher hide the button row; when no profile is cached,
        // the fields are left unchanged.
        passwordCancel.setOnClickListener {

            viewModel.userProfileCached?.let {
                oldPassword.text = null
                newPassword.text = null
            }

        }
        // A null transformation method shows plain text, so each press switches between masked and
        // visible.
        newPasswordVisabilityBouuon.setOnClickListener {
            if(newPassword.transformationMethod==null){
                newPassword.transformationMethod = PasswordTransformationMethod()

            }else{
                newPassword.transformationMethod=null
            }
        }
        oldPasswordVisabilityBouuon.setOnClickListener {
            if(oldPassword.transformationMethod==null){
                oldPassword.transformationMethod = PasswordTransformationMethod()

            }else{
                oldPassword.transformationMethod=null
            }
        }
        newPasswordVisabilityRepead.setOnClickListener {
            if(newPasswordRepeat.transformationMethod==null){
                newPasswordRepeat.transformationMethod = PasswordTransformationMethod()

            }else{
                newPasswordRepeat.transformationMethod=null
            }
        }

    }

    /**
     * Maps server field names onto the three password inputs. Example: an error for
     * "currentPassword" with a null message puts unknownError() on oldPassword. Field names not
     * listed here, and errors that are not field errors, go to showNetworkError.
     */
    internal fun handlePasswordFieldErrors(result: Lce<UpdateUserProfileResponse>) {
        val error = result.requireError
        when (error) {
            is LceFieldsException -> {
                error.fieldErrors.forEach {

                    when (it.field) {
                        "repeatPassword" -> {
                            newPasswordRepeat.error = it.message ?: unknownError()
                        }
                        "currentPassword" -> {
                            oldPassword.error = it.message ?: unknownError()
                        }
                        "newPassword" -> {
                            newPassword.error = it.message ?: unknownError()
                        }
                        else -> showNetworkError(it.message ?: unknownError())
                    }
                }
            }
            else -> showNetworkError(result.requireError.string)
        }
    }


    private fun handleNameChange() {
        editProfileName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

                val newValue = s.toString()
                val oldValue = viewModel.userProfileRepository.userProfileCached?.firstName

                // The name is compared exactly, with no trimming, unlike the email field.
                if (newValue == oldValue) {
                    nameButtonsContainer.visibility = View.GONE
                } else {
                    nameButtonsContainer.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
                }


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        editProfileName.setOnEditorActionListener { v, actionId, event ->
            if (nameButtonsContainer.visibility == View.VISIBLE) {
                hideKeyboard()
                true
            } else {
                false
            }
        }
        nameSubmit.setOnClickListener(NameChangeClickListener(this))
        nameCancel.setOnClickListener {
            viewModel.userProfileCached?.let {
                editProfileName.setTextString(it.firstName)
            }

        }
    }

    private fun handleEmailChange() {

        editProfileEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

                val newValue = s.toString().replace(" ", "")
                val oldValue = viewModel.userProfileRepository.userProfileCached?.emailAddress

                if (newValue == oldValue) {
                    emailButtonsContainer.visibility = View.GONE
                } else {
                    emailButtonsContainer.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE

                }


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        editProfileEmail.setOnEditorActionListener { v, actionId, event ->
            if (emailButtonsContainer.visibility == View.VISIBLE) {
                hideKeyboard()
                true
            } else {
                false
            }
        }
        emailSubmit.setOnClickListener(EmailChangeClickListener(this))
        emailCancel.setOnClickListener {
            viewModel.userProfileCached?.let {
                editProfileEmail.setTextString(it.emailAddress)
            }

        }

    }

    private fun handleFieldErrors(result: Lce<Boolean>) {

        val error = result.requireError
        when (error) {
            is LceFieldsException -> {
                error.fieldErrors.forEach {

                    when (it.field) {
                        "login" -> {
                            editProfileEmail.error = it.message ?: unknownError()
                        }
                        "name" -> {
                            editProfileName.error = it.message ?: unknownError()
                        }
                        else -> showNetworkError(it.message ?: unknownError())
                    }
                }
            }
            else -> showNetworkError(result.requireError.string)
        }
    }

    /**
     * No schedulers are set here, unlike the other streams in this class; ProfileLceConsumer
     * handles each state the stream emits.
     */
    internal fun loadProfile() {
        viewModel.profile.bindToLifecycle(viewLifecycleOwner).subscribe(
                ProfileLceConsumer(this))
    }

    private fun fillBasicProfileData() {
        // Only the name is available before the full profile loads; the other fields are filled by
        // fillExtendedProfileData.
        editProfileName.setTextString(viewModel.userName)
    }

    internal fun fillExtendedProfileData(data: UserProfile) {

        editProfileEmail.setTextString(data.emailAddress)
        // Null consent flags show as unchecked. Setting isChecked fires the handleAgreements
        // listeners, which save only when the value differs from the cache.
        acceptEmail.isChecked = data.agreements.acceptMarketingEmailAgreement ?: false
        acceptSms.isChecked = data.agreements.acceptMarketingSmsAgreement ?: false
        // Setting texts fires the field watchers, so the button rows hide again when the text
        // matches the cached profile.
        editProfilePhoneNumber.setTextString(data.phoneNo)

        loadAvatar(data.avatarLink)
    }

    internal fun loadAvatar(url: String) {
        // An empty link shows the bundled default user icon instead of starting a Picasso request.
        if (url.length>0){

            Picasso.get().load(url).into(editProfileAvatarView)
        }else{
            editProfileAvatarView.setImageResource(R.drawable.ico_user_profil)
        }
    }



    companion object {
        /**
         * Fixed tag for identifying this fragment.
         */
        const val TAG = "EditProfileFragment"

    }

   
}
