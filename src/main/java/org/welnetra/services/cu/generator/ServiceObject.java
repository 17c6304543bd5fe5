/*
 * Registers a subclass instance as an OSGi service under the interface given to the constructor,
 * filling in default properties first. The first registerService call registers the service, later
 * calls only replace its properties, and unregisterService can run any number of times.
 */
package org.welnetra.services.cu.generator;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public abstract class ServiceObject {
  private ServiceRegistration serviceReg = null;
  private Class clazz = null;

  ServiceObject(Class _class) {
    clazz = _class;
  }

  public void registerService(final BundleContext bc, Dictionary props) {
    // Null properties create a new table only on the first registration; once the service is
    // registered, null leaves the current properties untouched.
    if (props == null && serviceReg == null) {
      props = new Hashtable(3);
    }
    if (props != null) {
      fillDefaultProperties(props);
    }
    if (serviceReg == null) {
      final Dictionary finalProps = props;
      AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
          serviceReg = bc.registerService(clazz.getName(), ServiceObject.this, finalProps);
          return null;
        }
      });
    } else if (props != null) {
      serviceReg.setProperties(props);
    }
  }
  public void unregisterService() {
    if (serviceReg != null) {
      try {
        serviceReg.unregister();
      } catch(IllegalStateException ex) {
          //already unregistered
      }
      serviceReg = null;
    }
  }
  protected abstract void fillDefaultProperties(Dictionary props);
}
