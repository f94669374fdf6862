// Stand-in for EasyImage's chooser types: which sources the picker offers.
package pl.aprilapps.easyphotopicker

enum class ChooserType { CAMERA_AND_GALLERY }
