/*
 * Connects the token control units to the OSGi framework. On start it hands the first registered
 * Timer service to TokenControlUnit's shared static timer and keeps following Timer registrations.
 * It also registers itself as a ManagedService so that configuration updates set the shared token
 * expiration. The held reference in timerRef records which Timer is in use, and start, stop and
 * serviceChanged keep it in step with TokenControlUnit.setTimer, getting and ungetting the service
 * in pairs.
 */
package com.zalnoren.mbs.impl.services.cu.generator;

import com.zalnoren.util.timer.Timer;

import java.util.Dictionary;
import java.util.Hashtable;

import org.welnetra.services.cu.generator.TokenControlUnit;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.cm.ManagedService;

public class Activator implements BundleActivator, ManagedService, ServiceListener {
  private static final String TOKEN_EXPIRATION_PROP = "tokenExpirationTime";

  private ServiceReference timerRef = null;
  private BundleContext bc = null;
  private ServiceRegistration configReg = null;

  public void start(BundleContext bc) throws Exception {
    this.bc = bc;

    // The class name serves both for the initial lookup and for the listener filter.
    String timerClName = Timer.class.getName();
    timerRef = bc.getServiceReference(timerClName);
    if (timerRef != null) {
      TokenControlUnit.setTimer((Timer)bc.getService(timerRef));
    }
    try {
      // The filter limits events to Timer registrations; a failure here is only printed, leaving
      // whatever Timer was found above in place.
      bc.addServiceListener(this, "(objectClass=" + timerClName + ")");
    } catch (Exception e) {
      e.printStackTrace();
    }

    Hashtable<String, String> config = new Hashtable<String, String>(1, 1.0f);
    config.put("service.pid", "mbs.generator.token.pid");
    // The pid ties this object to its configuration entries; the framework then calls updated,
    // with null when no configuration exists.
    configReg = bc.registerService(ManagedService.class.getName(), this, config);
  }
  public void stop(BundleContext context) throws Exception {
    if (configReg != null) {
      configReg.unregister();
      configReg = null;
    }
    if (timerRef != null) {
      TokenControlUnit.setTimer(null);
      context.ungetService(timerRef);
      timerRef = null;
    }
  }
  /**
   * A missing configuration or a non-Number value, such as the String "30000", falls back to the
   * default of 60000 ms, and setTokenExpiration replaces a negative number with that same default.
   */
  public void updated(Dictionary config) throws ConfigurationException {
    long tokenTimeout = TokenControlUnit.TOKEN_EXPIRATION_VALUE;
    Object value = config != null ? config.get(TOKEN_EXPIRATION_PROP) : null;
    if (value != null && value instanceof Number) {
      tokenTimeout = ((Number)value).longValue();
    }

    TokenControlUnit.setTokenExpiration(tokenTimeout);
  }
  public void serviceChanged(ServiceEvent ev) {
    ServiceReference sref = ev.getServiceReference();
    switch(ev.getType()) {
    case ServiceEvent.REGISTERED:
      if (timerRef == null) {
        TokenControlUnit.setTimer((Timer)bc.getService(sref));
        timerRef = sref;
      }
      break;
    case ServiceEvent.UNREGISTERING:
      if (sref.equals(timerRef)) {
        TokenControlUnit.setTimer(null);
        bc.ungetService(sref);
        timerRef = null;
        // Another Timer that is still registered takes the place of the one that goes.
        ServiceReference next = bc.getServiceReference(Timer.class.getName());
        if (next != null && !next.equals(sref)) {
          TokenControlUnit.setTimer((Timer)bc.getService(next));
          timerRef = next;
        }
      }
      break;
    }
  }
}
