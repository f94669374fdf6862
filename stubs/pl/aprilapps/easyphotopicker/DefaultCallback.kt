// Stand-in for EasyImage's DefaultCallback: the base class of the app's picker callbacks.
package pl.aprilapps.easyphotopicker

abstract class DefaultCallback : EasyImage.Callbacks
