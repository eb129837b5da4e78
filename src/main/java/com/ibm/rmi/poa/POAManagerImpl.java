/*
 * Keeps the POA manager's state and a count of requests in progress, both guarded by this object's
 * monitor. enter and exit bracket each request. Each state change wakes threads waiting in enter
 * or setState so they re-check. INACTIVE is final: once reached, every later state change throws
 * AdapterInactive. With wait_for_completion, a state change then blocks until the count falls to
 * zero.
 */
package com.ibm.rmi.poa;

import com.ibm.CORBA.ras.ORBRas;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.OBJ_ADAPTER;
import org.omg.CORBA.TRANSIENT;
import org.omg.PortableServer.POAManager;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAManagerPackage.State;

/**
 * The POAManager of the RootPOA: holds, discards or refuses the requests of
 * its POA, or lets them run; it counts the requests in progress.
 */
public class POAManagerImpl extends LocalObject implements POAManager
{
    /**
     * Starts HOLDING, so every request blocks in enter until activate is called.
     */
    private State state = State.HOLDING;
    /**
     * Requests admitted by enter and not yet matched by exit; exit notifies waiters when it
     * reaches zero.
     */
    private int active;

    public void activate() throws AdapterInactive {
        setState(State.ACTIVE, false);
    }

    public void hold_requests(boolean wait_for_completion) throws AdapterInactive {
        setState(State.HOLDING, wait_for_completion);
    }

    public void discard_requests(boolean wait_for_completion) throws AdapterInactive {
        setState(State.DISCARDING, wait_for_completion);
    }

    public void deactivate(boolean etherealize_objects, boolean wait_for_completion) throws AdapterInactive {
        setState(State.INACTIVE, wait_for_completion);
    }

    public synchronized State get_state() {
        return state;
    }

    private void setState(State s, boolean wait) throws AdapterInactive {
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.trace(4112L, this, "setState:43", "state " + s.value() + ", wait " + wait);
        synchronized (this) {
            if (state == State.INACTIVE)
                throw new AdapterInactive();
            state = s;
            // Wakes threads held in enter so they see the new state, e.g. HOLDING to DISCARDING
            // makes each of them throw TRANSIENT.
            notifyAll();
        }
        if (!wait)
            return;
        POACurrent.Context c = POACurrent.current();
        // From inside a request on this manager's POA, that request is itself counted in active,
        // so waiting for zero would never end.
        if (c != null && c.poa.the_POAManager() == this) {
            BAD_INV_ORDER e = new BAD_INV_ORDER("wait_for_completion inside a request", 1330446339, CompletionStatus.COMPLETED_NO);
            ORBRas.orbTrcLogger.exception(4104L, this, "setState:56", e);
            throw e;
        }
        synchronized (this) {
            // Loops because notifyAll also fires on state changes; an interrupt returns early,
            // before the count reaches zero.
            while (active > 0)
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
        }
    }

    /**
     * Admits a request: waits while holding, then counts it in; a discarded
     * request gets TRANSIENT, one refused by an inactive manager OBJ_ADAPTER.
     */
    synchronized void enter() {
        // An interrupt leaves the loop with the state possibly still HOLDING, which then falls to
        // the TRANSIENT branch below.
        while (state == State.HOLDING)
            try {
                wait();
            } catch (InterruptedException e) {
                break;
            }
        RuntimeException e = null;
        if (state == State.INACTIVE)
            e = new OBJ_ADAPTER("POAManager inactive", 1229126700, CompletionStatus.COMPLETED_NO);
        else if (state != State.ACTIVE)
            e = new TRANSIENT("POAManager discards requests", 1330446337, CompletionStatus.COMPLETED_NO);
        if (e != null) {
            ORBRas.orbTrcLogger.exception(4104L, this, "enter:84", e);
            throw e;
        }
        // Only admitted requests are counted, so each must be matched by exactly one exit.
        active++;
    }

    synchronized void exit() {
        if (--active == 0)
            notifyAll();
    }
}
