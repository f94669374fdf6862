// Stand-in for EasyImage's media sources: where a picked file came from.
package pl.aprilapps.easyphotopicker

enum class MediaSource { GALLERY }
