/*
 * Subclasses JCommonService unchanged, giving the app its own JPush service class.
 */
package com.dalvorio.sctstore.utils

import cn.jpush.android.service.JCommonService

class JpushService : JCommonService() {
}
