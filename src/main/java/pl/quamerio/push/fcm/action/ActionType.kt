/*
 * Kinds of action a push can trigger, each with its string value.
 */
package pl.quamerio.push.fcm.action

enum class ActionType(
  val value : String
) {
  BROWSER("BROWSER"),
  WEBVIEW("WEBVIEW"),
  DEEPLINK("DEEPLINK"),
  NONE("NONE");

}
