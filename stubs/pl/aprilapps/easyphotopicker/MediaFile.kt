// Stand-in for EasyImage's picked file: the picture's address and its local copy.
package pl.aprilapps.easyphotopicker

import android.net.Uri
import java.io.File

class MediaFile(val uri: Uri, val file: File)
