/*
 * Registers the push library's common service under this package and adds no behavior.
 */
package com.ixdaria.android.diapers.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
