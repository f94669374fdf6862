/*
 * Decodes the first image returned by the photo picker, shrinks it to a 120 by 120 avatar and
 * uploads it through the fragment's view model repository, off the main thread. The upload's Lce
 * stream ends in AvatarUploadConsumer, which reloads the profile.
 */
package pl.evtario.pizzahut.ui.profile

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource
import pl.evtario.pizzahut.model.lce

class AvatarPickerCallback(val fragment: EditProfileFragment) : DefaultCallback() {

    override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
        // A file that cannot be decoded gives null, and the pick is then ignored.
        val bitmap = BitmapFactory.decodeFile(imageFiles[0].file.absolutePath) ?: return
        // Scales to exactly 120 by 120 without keeping the aspect ratio, so a 400 by 300 photo is
        // stretched.
        val smallAvatar = Bitmap.createScaledBitmap(bitmap, 120, 120, false)
        fragment.viewModel.userProfileRepository.uploadAvatar(smallAvatar)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .lce()
            .bindToLifecycle(fragment.viewLifecycleOwner)
            .subscribe(
                AvatarUploadConsumer(
                    this
                )
            )
    }

}
