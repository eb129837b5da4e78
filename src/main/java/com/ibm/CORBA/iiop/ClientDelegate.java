package com.ibm.CORBA.iiop;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.CORBA.transport.ConnectionKey;
import com.ibm.jvm.classloader.TransientAllocation;
import com.ibm.rmi.corba.GetInterface;
import com.ibm.rmi.corba.IsA;
import com.ibm.rmi.corba.NonExistent;
import com.ibm.rmi.corba.ProxyStub;
import com.ibm.rmi.corba.ServantObjectImpl;
import com.ibm.rmi.corba.SpecialMethod;
import com.ibm.rmi.pi.LocalRequest;
import com.ibm.rmi.util.ProxyUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.rmi.CORBA.Tie;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.OBJ_ADAPTER;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.PortableInterceptor.ForwardRequest;

public class ClientDelegate extends com.ibm.rmi.corba.ClientDelegate implements InvocationHandler, TransientAllocation
{
	private ServantObjectImpl localServant;
	private ServerDelegate serverDelegate;
	private boolean disconnected;
	private SubcontractRegistry registry;

	private com.ibm.CORBA.iiop.IOR headlessIOR = null;
	private boolean clientCallback = false;
	private Map proxyCache = Collections.synchronizedMap(new WeakHashMap());

	/**
	 * Set the ORB and IOR.
	 */
	public void setOrb(com.ibm.rmi.corba.ORB orb, com.ibm.rmi.IOR ior)
	{
		clientCallback = ior.isHeadless();
		if (clientCallback)
			setHeadlessIOR(ior);
		else
			unmarshal(ior);
		setOrb((ORB) orb);
		registry = orb.getSubcontractRegistry();
	}

	public void setOrb(com.ibm.rmi.corba.ORB orb, com.ibm.rmi.IOR ior, Object servant, ServerSubcontract server)
	{
		setOrb(orb, ior);
		setServant(servant, server);
	}

	/**
	 * Unexport this ClientDelegate.
	 */
	public final synchronized void unexport()
	{
		if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.entry(4100L, this, "unexport:229");

		// Switch to disconnected delegate.
		if (localServant != null &&
			localServant.requestCount() == 0)
			((ObjectImpl) localServant.tie)._set_delegate(orb.getDisconnectedDelegate());

		// Set the disconnected flag.
		disconnected = true;

		// Remove the reference to the servant.
		localServant = null;

		if (ORBRas.isTrcLogging)
			ORBRas.orbTrcLogger.exit(4100L, this, "unexport:249");
	}

	/**
	 * True if this delegate is for a client callback object.
	 *
	 * @return The client is a callback object?
	 */
	public boolean isClientCallback()
	{
		return clientCallback;
	}

	/**
	 * Get the IOR for the specified host.
	 *
	 * @param host The target host.
	 * @param port The target port.
	 * @return The IOR for the target host.
	 */
	public IOR getCallbackIOR(String host, int port)
	{
		// Create and return the IOR.
		return getCallbackIOR(host, port, null);
	}

	/**
	 * Get the IOR for the specified host.
	 *
	 * @param host The target host.
	 * @param port The target port.
	 * @param key A client connection key (for client callbacks).
	 * @return The IOR for the target host.
	 */
	public IOR getCallbackIOR(String host, int port, ConnectionKey key)
	{
		if (ORBRas.isTrcLogging)
			ORBRas.orbTrcLogger.entry(
				4100L,
				this,
				"getCallbackIOR:315",
				"host=" + host + ",port=" + port + ",ConnectionKey=" + key);

		IOR ior = null;
		if (headlessIOR != null)
			ior =
				new com.ibm.rmi.IOR(
					orb,
					headlessIOR.getTypeId(),
					host,
					port,
					((com.ibm.rmi.Profile) headlessIOR.getProfile()).getObjectKeyObject(),
					key);

		if (ORBRas.isTrcLogging)
			ORBRas.orbTrcLogger.exit(4100L, this, "getCallbackIOR:326", (ior == null) ? null : ior.stringify());

		return ior;
	}

	/**
	 * Set the headless IOR only.
	 */
	public void setHeadlessIOR(IOR ior)
	{
		if (marshal() != null)
			unmarshal(null);
		headlessIOR = ior;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This method contains the required local call bypass logic.
	 */
	public final org.omg.CORBA.Object get_interface_def(org.omg.CORBA.Object target)
	{
		if (ORBRas.isTrcLogging)
			ORBRas.orbTrcLogger.entry(
				4100L,
				this,
				"get_interface_def:365",
				(target == null) ? null : target.getClass());

		if (is_local(target))
		{
			ServantObject sObj = (ServantObject) servant_preinvoke(target, "_interface", Object.class);

			if (sObj == null)
			{
				if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.exit(4100L, this, "get_interface_def:378");
				return get_interface_def(target);
			}

			try
			{
				SpecialMethod sm = SpecialMethod.getSpecialMethod(1);
				if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.exit(4100L, this, "get_interface_def:389");
				return ((GetInterface) sm).execute(sObj.tie);
			}
			finally
			{
				servant_postinvoke(target, sObj);
			}
		}
		else
		{
			return super.get_interface_def(target);
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This method contains the required local call bypass logic.
	 */
	final public boolean is_a(org.omg.CORBA.Object target, String logic_id)
	{
		if (ORBRas.isTrcLogging)
			ORBRas.orbTrcLogger.entry(4100L, this, "is_a:419", logic_id, (target == null) ? null : target.getClass());

		if (is_a_byRepid(target, logic_id))
		{
			if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.exit(4100L, this, "is_a:429", String.valueOf(true));
			return true;
		}

		if (is_local(target))
		{
			ServantObject sObj = (ServantObject) servant_preinvoke(target, "_is_a", Object.class);

			if (sObj == null)
			{
				boolean b = is_a(target, logic_id);
				if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.exit(4100L, this, "is_a:443", String.valueOf(b));
				return b;
			}

			try
			{
				SpecialMethod sm = SpecialMethod.getSpecialMethod(0);
				boolean b = ((IsA) sm).execute(sObj.tie, logic_id);
				if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.exit(4100L, this, "is_a:453", String.valueOf(b));
				return b;
			}
			finally
			{
				servant_postinvoke(target, sObj);
			}
		}
		else
		{
			boolean b = is_a_byServer(target, logic_id);
			if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.exit(4100L, this, "is_a:467", String.valueOf(b));
			return b;
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This method contains the required local call bypass logic.
	 */
	final public boolean non_existent(org.omg.CORBA.Object target)
	{
		if (ORBRas.isTrcLogging)
			ORBRas.orbTrcLogger.entry(
				4100L,
				this,
				"non_existent:487",
				(target == null) ? null : target.getClass());

		if (is_local(target))
		{
			try
			{
				ServantObject sObj =
					(ServantObject) servant_preinvoke(
						target,
						"_non_existent",
						Object.class);

				if (sObj == null)
				{
					boolean b = non_existent(target);
					if (ORBRas.isTrcLogging)
						ORBRas.orbTrcLogger.exit(4100L, this, "non_existent:504", String.valueOf(b));
					return b;
				}

				try
				{
					SpecialMethod sm = SpecialMethod.getSpecialMethod(2);
					boolean b = ((NonExistent) sm).execute(sObj.tie);
					if (ORBRas.isTrcLogging)
						ORBRas.orbTrcLogger.exit(4100L, this, "non_existent:517", String.valueOf(b));
					return b;
				}
				finally
				{
					servant_postinvoke(target, sObj);
				}
			}
			catch (SystemException ex)
			{
				if (ex instanceof OBJECT_NOT_EXIST)
				{
					if (ORBRas.isTrcLogging)
						ORBRas.orbTrcLogger.trace(8208L, this, "non_existent:532", ex.toString());
					return true;
				}
				else if (ex instanceof OBJ_ADAPTER)
				{
					if (ORBRas.isTrcLogging)
						ORBRas.orbTrcLogger.trace(8208L, this, "non_existent:542", ex.toString());
					return true;
				}

				ORBRas.orbTrcLogger.exception(4104L, this, "non_existent:552", ex);
				throw ex;
			}
		}
		else
		{
			return super.non_existent(target);
		}
	}

	/**
	 * Answer true if the object is local to this server.
	 */
	public synchronized boolean is_local(org.omg.CORBA.Object target)
	{
		if (ORBRas.isTrcLogging)
			ORBRas.orbTrcLogger.entry(
				4100L,
				this,
				"is_local:585",
				(target == null) ? null : target.getClass());

		// If disconnected, try to find the local servant again.
		if (disconnected) lookupServant(ior);

		boolean b = localServant != null && !disconnected;

		if (ORBRas.isTrcLogging)
			ORBRas.orbTrcLogger.exit(4100L, this, "is_local:595", String.valueOf(b));
		return b;
	}

	/**
	 * Increment the request counter for this servant.
	 *
	 * @return The call count - negative one if the servant is disconnected.
	 */
	public final synchronized int incrementRequestCounter()
	{
		return (disconnected || localServant == null) ? -1 : localServant.incrementRequestCounter();
	}

	/**
	 * Decrement the request counter for this servant.
	 */
	public final synchronized void decrementRequestCounter(ServantObjectImpl target)
	{
		if (target.decrementRequestCounter() == 0 && servantDisconnected(target) && target.tie != null)
			((ObjectImpl) target.tie)._set_delegate(orb.getDisconnectedDelegate());
	}

	/**
	 * Check to see disconnected delegate needs to be set.
	 */
	private boolean servantDisconnected(ServantObjectImpl target)
	{
		return target != localServant || disconnected;
	}

	/**
	 * Look up the local servant.
	 * This method associates the local servant with this ClientDelegate,
	 * allowing local optimization of location forwarded requests.
	 *
	 * @param ior The IOR to resolve.
	 */
	private void lookupServant(IOR ior)
	{
		// Get the ObjectKey.
		ObjectKey key = ((com.ibm.rmi.Profile) ior.getProfile()).getObjectKeyObject();

		// Locate the ServerSubcontract.
		ServerSubcontract ss = registry.getServerSubcontract(key);
		if (ss != null)
			setServant(ss.getServant(key), ss);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This method contains the required local call bypass logic.
	 */
	public org.omg.CORBA.portable.ServantObject servant_preinvoke(org.omg.CORBA.Object target, String operation, Class type)
	{
		ServantObject servantObject = null;

		if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.entry(4100L, this, "servant_preinvoke:693", operation, type);

		// Check to see if invocation can be optimized.
		if (!runLocal(target, operation))
		{
			if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.exit(4100L, this, "servant_preinvoke:703");
			return null;
		}

		// Get the servant object. If we cannot optimize, return null.
		servantObject = getServantObject();
		if (servantObject == null)
		{
			if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.exit(4100L, this, "servant_preinvoke:717");
			return null;
		}

		// We can optimize this call.

		// Save in case proxies were bypassed.
		servantObject.previousProxy = orb.getProxyServantInvoke();

		// Create the LocalRequest object (if we have interceptors).
		com.ibm.rmi.pi.LocalRequest localRequest = null;
		com.ibm.rmi.pi.InterceptorManager im = (com.ibm.rmi.pi.InterceptorManager) orb.getInterceptorManager();
		if (im.haveLocalClientInterceptors() || im.haveLocalServerInterceptors())
		{
			localRequest = new LocalRequest(orb, locatedIOR, operation, this, target);
			servantObject.localRequest = localRequest;
		}

		try
		{
			// If we have interceptors, process them.
			if (localRequest != null)
				localRequest.runRequestInterceptors1();

			Object realservant = getLocalServant(servantObject, operation);
			servantObject.servant = realservant;
			servantObject.byProxy = false;

			Object servant = realservant;

			// Can we optimize using the generated stub? Are we unauthorized?  (Not allowed to hand out servant objects)
			Class servantClass = servant.getClass();
			if (needProxyServant(target, servantClass, type))
			{
				// Create the proxy object.
				servant = createProxyServant(target);

				boolean typeMismatch = !type.isAssignableFrom(servantClass);
				if (servant != null)
				{
					// Tell servant_postinvoke to clear the servant from the thread.
					servantObject.servant = servant;
					servantObject.typeMismatch = typeMismatch;
					servantObject.byProxy = true;
				}
				else if (typeMismatch)
				{
					throw new BAD_PARAM("Servant is not of the expected type.", 1229124126, CompletionStatus.COMPLETED_NO);
				}
			}

			// Complete the interceptors (if defined).
			if (localRequest != null)
				localRequest.runRequestInterceptors2();

			// Hand the proxy servant to the dispatcher via the thread.
			if (servantObject.byProxy || servantObject.previousProxy != null)
				orb.setProxyServantInvoke(servantObject);

			if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.exit(4100L, this, "servant_preinvoke:792");
			return servantObject;
		}
		catch (Throwable ex)
		{
			if (ex instanceof ThreadDeath)
				throw (ThreadDeath) ex;

			// Allow interception of exception.
			if (localRequest != null)
				localRequest.setException(ex);
			servant_postinvoke(target, servantObject);

			if (ex instanceof ForwardRequest)
			{
				if (ORBRas.isTrcLogging)
					ORBRas.orbTrcLogger.trace(8208L, this, "servant_preinvoke:816", ex.toString());
				return null; // send request over the wire.
			}

			ORBRas.orbTrcLogger.trace(
				4104L,
				this,
				"servant_preinvoke:827",
				ex.toString(),
				ex);

			if (ex instanceof RuntimeException)
				throw (RuntimeException) ex;

			if (ex instanceof Error)
				throw (Error) ex;

			throw new UNKNOWN(
				"Unexpected preinvoke exception while executing operation: "
					+ operation
					+ ", class: "
					+ type
					+ ". Caught "
					+ "exception: "
					+ ex.getMessage(),
				1229127301,
				CompletionStatus.COMPLETED_NO);
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This method contains the required local call bypass logic.
	 */
	public void servant_postinvoke(org.omg.CORBA.Object target, org.omg.CORBA.portable.ServantObject sObj)
	{
		if (ORBRas.isTrcLogging)
			ORBRas.orbTrcLogger.entry(4100L, this, "servant_postinvoke:870", (target == null) ? null : target.getClass());

		ServantObject impl = (ServantObject) sObj;

		// Restore in cases where proxy servant set.
		if (impl.byProxy || impl.previousProxy != null)
			orb.setProxyServantInvoke(impl.previousProxy);

		returnLocalServant(impl);

		if (impl.localRequest != null)
		{
			// Make sure any interceptors are called.
			LocalRequest lr = (LocalRequest) impl.localRequest;
			try
			{
				lr.runResponseInterceptors();
			}
			catch (ForwardRequest ex)
			{
				if (ORBRas.isTrcLogging)
					ORBRas.orbTrcLogger.trace(8208L, this, "servant_postinvoke:894", ex.toString());

				locatedIOR = orb.objectToIOR(ex.forward);

				lookupServant(locatedIOR);
			}
		}

		if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.exit(4100L, this, "servant_postinvoke:905");
	}

	/**
	 * This method associates a local servant with this client delegate. If
	 * this association is made, then the stub will be optimized to perform
	 * local requests.
	 *
	 * @param servant The servant to associate with this stub.
	 * @param server The ServerSubcontract that is managing this servant.
	 */
	public final void setServant(Object servant, ServerSubcontract server)
	{
		// Set the local servant.
		if (servant != null)
		{
			localServant = (ServantObjectImpl) createLocalServantObject(servant);
			disconnected = false;

			// Is the ServerSubcontract a ServerDelegate (preinvokeable)?
			if (server instanceof ServerDelegate)
				this.serverDelegate = (ServerDelegate) server;
		}
		else
		{
			localServant = null;
			serverDelegate = null;
		}
	}

	/**
	 * Create a Servant object for this ClientDelegate.
	 *
	 * @param servant The servant to get the CORBA object for.
	 *
	 * @return The CORBA object for the servant.
	 */
	protected final ServantObject createLocalServantObject(Object servant)
	{
		ServantObjectImpl so = new ServantObjectImpl(orb);
		if (servant instanceof Tie)
		{
			so.tie = ((Tie) servant).thisObject();
			so.servant = ((Tie) servant).getTarget();
		}
		else
		{
			so.tie = servant;
			so.servant = servant;
		}

		return so;
	}

	/**
	 * Get the CORBA servant this ClientDelegate holds.
	 *
	 * @return The servant for this ClientDelegate (null if not found).
	 */
	public synchronized Object getCorbaServant()
	{
		return (disconnected || localServant == null) ? null : localServant.tie;
	}

	/**
	 * Get the ServantObject.
	 * @return The servant for this ClientDelegate (null if not found).
	 */
	public final ServantObjectImpl getServant()
	{
		return localServant;
	}

	/**
	 * Get the servant object for this ClientDelegate.
	 *
	 * @return The servant object for this ClientDelegate (null if not found).
	 */
	public Object getTarget()
	{
		return (disconnected || localServant == null) ? null : localServant.servant;
	}

	/**
	 * Does the call to the servant need to go through a proxy?
	 *
	 * @param target The local stub.
	 * @param servantClass The class of the servant.
	 * @param targetClass The target class.
	 *
	 * @return True if the servant is not assignable to the target class
	 * or a security manager is installed (never for a ProxyStub).
	 */
	private boolean needProxyServant(Object target, Class servantClass, Class targetClass)
	{
		if (target instanceof ProxyStub)
			return false;

		if (!targetClass.isAssignableFrom(servantClass))
			return true;

		return System.getSecurityManager() != null;
	}

	/**
	 * Create the ProxyServant. A ProxyServant is a dynamic Proxy with this
	 * ClientDelegate as its InvocationHandler.
	 *
	 * @param target The stub (to get the interfaces from.)
	 *
	 * @return The newly created Proxy
	 */
	private Object createProxyServant(org.omg.CORBA.Object target)
	{
		Object result = null;
		Class stubClass = target.getClass();

		// Check the cache
		WeakReference r = (WeakReference) proxyCache.get(stubClass);
		if (r != null)
			result = r.get();

		if (result == null)
		{
			// Create the proxy and cache it per stub class.
			try
			{
				result =
					Proxy.newProxyInstance(
						stubClass.getClassLoader(),
						stubClass.getInterfaces(),
						this);

				proxyCache.put(stubClass, new WeakReference(result));
			}
			catch (Exception ex)
			{
				ORBRas.orbTrcLogger.exception(4104L, this, "createProxyServant:1058", ex);
			}
		}

		if (ORBRas.isTrcLogging && result != null)
			ORBRas.orbTrcLogger.trace(4112L, this, "createProxyServant:1065", "Using proxy with interfaces", result.getClass().getInterfaces());

		return result;
	}

	/**
	 * Can this call be optimized?
	 * @return True if the call can be optimized.
	 */
	protected boolean runLocal(org.omg.CORBA.Object target, String operation)
	{
		return true;
	}

	/**
	 * Get the servant object for this call.
	 *
	 * @return The servant object for this ClientDelegate (null if not found).
	 */
	protected synchronized ServantObject getServantObject()
	{
		// Increment the call counter; a negative result means no local servant.
		if (incrementRequestCounter() < 0)
			return null;

		// Create a ServantObject.
		return new ServantObjectImpl(orb, localServant);
	}

	/**
	 * Get the servant for this call.
	 *
	 * @return The servant for this ClientDelegate (null if not found).
	 */
	protected Object getLocalServant(ServantObject servantObject, String operation)
	{
		// Preinvoke?
		if (serverDelegate != null)
		{
			((ServantObjectImpl) servantObject).preinvoked = true;
			((ServantObjectImpl) servantObject).cookie = serverDelegate.doPreinvoke(servantObject.tie, operation);
		}
		return servantObject.getLocalServantObject().servant;
	}

	/**
	 * Reduce the counts for this call.
	 */
	protected void returnLocalServant(ServantObject servantObject)
	{
		ServantObjectImpl impl = (ServantObjectImpl) servantObject;

		decrementRequestCounter((ServantObjectImpl) impl.getLocalServantObject());

		if (impl.preinvoked)
			serverDelegate.doPostinvoke(null, null, null, impl.cookie, null);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This method implements proxy invocation with the required level of
	 * privilege.
	 * @see com.ibm.rmi.util.ProxyUtil#invokeWithPrivilege
	 * @see com.ibm.rmi.util.ProxyUtil#invokeWithClassLoaders
	 */
	public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		ServantObject servObj = orb.getProxyServantInvoke();
		if (ORBRas.isTrcLogging)
			ORBRas.orbTrcLogger.trace(
				4112L,
				this,
				"invoke:1158",
				String.valueOf(method),
				String.valueOf(servObj.typeMismatch));
		if (!servObj.typeMismatch)
		{
			return ProxyUtil.invokeWithPrivilege(
				orb,
				method,
				args,
				servObj.getLocalServantObject().servant);
		}
		else
		{
			return ProxyUtil.invokeWithClassLoaders(
				orb,
				method,
				args,
				servObj.getLocalServantObject().servant,
				proxy);
		}
	}

	/**
	 * Invoke the ClientResponse for the ClientRequest.
	 *
	 * @param req The ClientRequest to invoke.
	 * @return The result of the invocation.
	 */
	public ClientResponse invoke(ClientRequest req) throws RemarshalException
	{
		return super.invoke(req);
	}

	/**
	 * Invoke the target's request synchronously and wait for the response.
	 *
	 * @param target The RMI stub with the ClientRequest to invoke.
	 * @param out The OutputStream for the ClientRequest of the target.
	 * @return The InputStream with the result of the invocation.
	 * @exception ApplicationException The invocation was answered with a
	 * Java exception.
	 * @exception RemarshalException The invocation was answered with a
	 * LOCATION_FORWARD.
	 */
	public InputStream invoke(org.omg.CORBA.Object target, OutputStream out) throws ApplicationException, RemarshalException
	{
		return super.invoke(target, out);
	}

	/**
	 * Get an OutputStream with the header for the operation.
	 *
	 * @param target
	 * @param operation
	 * @param responseExpected
	 *
	 * @return The OutputStream for this operation.
	 */
	public OutputStream request(org.omg.CORBA.Object target, String operation, boolean responseExpected)
	{
		return super.request(target, operation, responseExpected);
	}

	public org.omg.CORBA.Request request(org.omg.CORBA.Object target, String operation)
	{
		return super.request(target, operation);
	}

	/**
	 * Create a ClientRequest.
	 *
	 * @param target The object for the ClientRequest.
	 * @param operation The operation for the ClientRequest.
	 * @param responseExpected If a response is expected.
	 *
	 * @return The new ClientRequest object.
	 */
	public ClientRequest createRequest(org.omg.CORBA.Object target, String operation, boolean responseExpected)
	{
		return super.createRequest(target, operation, responseExpected);
	}

	/**
	 * Create a ClientRequest.
	 *
	 * @param target The object for the ClientRequest.
	 * @param operation The operation for the ClientRequest.
	 * @param responseExpected If a response is expected.
	 * @param req The Request object for the ClientRequest.
	 *
	 * @return The new ClientRequest object.
	 */
	public ClientRequest createRequest(org.omg.CORBA.Object target, String operation, boolean responseExpected, org.omg.CORBA.Request req)
	{
		return super.createRequest(target, operation, responseExpected, req);
	}

	/**
	 * Set the ORB for this ClientDelegate.
	 */
	public void setOrb(ORB orb)
	{
		super.setOrb(orb);
	}

	/**
	 * Unmarshal the IOR into this ClientDelegate.
	 */
	public void unmarshal(IOR ior)
	{
		super.unmarshal(ior);
	}
}
