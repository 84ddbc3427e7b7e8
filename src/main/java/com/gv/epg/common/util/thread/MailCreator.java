/*
 * Declares a single callback, create, that receives an IMail to work on.
 */
package com.gv.epg.common.util.thread;

import com.gv.core.email.IMail;

public interface MailCreator {
	public void create(final IMail imail);
}
