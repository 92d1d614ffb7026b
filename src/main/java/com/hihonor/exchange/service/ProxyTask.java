package com.hihonor.exchange.service;

import com.android.emailcommon.service.ServiceProxy$ProxyTask;

/**
 * A call that a service proxy of the Exchange side runs once its service is bound.
 */
public interface ProxyTask extends ServiceProxy$ProxyTask {
}
