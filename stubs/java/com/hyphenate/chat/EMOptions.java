/* Stand-in for the Hyphenate IM SDK (native, needs the Easemob cloud): client options (the app passes none). */
package com.hyphenate.chat;

public class EMOptions {
}
