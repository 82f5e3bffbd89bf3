/*
 * Subclass of JPush's JCommonService that adds nothing, so all behaviour is inherited.
 */
package com.melvavio.htreader;

import cn.jpush.android.service.JCommonService;

public class HTJCustomService extends JCommonService {
}
