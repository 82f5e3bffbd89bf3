/* Stand-in for the Hyphenate IM SDK (native, needs the Easemob cloud): the content of a message. */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
