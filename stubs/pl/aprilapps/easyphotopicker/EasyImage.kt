// Stand-in for EasyImage: picks a picture from the gallery and hands it over as a local file.
package pl.aprilapps.easyphotopicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import java.io.File

/** Only the gallery is offered, so the chooser type and the gallery-copy setting change nothing. */
class EasyImage private constructor() {

    interface Callbacks {
        fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource)
    }

    @Suppress("UNUSED_PARAMETER")
    class Builder(context: Context) {
        fun setChooserType(chooserType: ChooserType) = this

        fun setCopyImagesToPublicGalleryFolder(copy: Boolean) = this

        fun build() = EasyImage()
    }

    /** Lets the user pick one picture; the answer arrives through [handleActivityResult]. */
    fun openGallery(fragment: Fragment) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        fragment.startActivityForResult(intent, REQUEST_GALLERY)
    }

    /**
     * For the gallery request: copies the picked picture to a file in the app's cache and passes it
     * to [callbacks]. Other requests, a cancel or an unreadable picture pass nothing.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity, callbacks: Callbacks) {
        // A cancel ends here with no call back, whereas EasyImage calls onCanceled, which this
        // stub's Callbacks does not have.
        if (requestCode != REQUEST_GALLERY || resultCode != Activity.RESULT_OK) return
        val uri = data?.data ?: return
        val file = File(activity.cacheDir, "EasyImage").apply { mkdirs() }
            .let { File.createTempFile("picked", ".jpg", it) }
        val copied = activity.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        // Unlike EasyImage, a failed copy is not reported through onImagePickerError. It only
        // returns here.
        if (copied == null) {
            file.delete()
            return
        }
        callbacks.onMediaFilesPicked(arrayOf(MediaFile(uri, file)), MediaSource.GALLERY)
    }

    private companion object {
        const val REQUEST_GALLERY = 34961
    }
}
