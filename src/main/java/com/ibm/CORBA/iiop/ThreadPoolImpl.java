package com.ibm.CORBA.iiop;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.iiop.WorkUnitImpl;
import java.util.LinkedList;

/**
 * The default ThreadPool. Work units run on worker threads; a worker that
 * finds no work waits up to InactivityTimeout (-1: for ever) and then ends,
 * unless no more than MinimumSize workers are left. At most MaximumSize
 * workers run; when all of them are busy a growable pool starts another
 * worker that ends after its work, else the work waits for a free worker.
 */
public class ThreadPoolImpl implements ThreadPool
{
    private final LinkedList queue = new LinkedList();
    private int minSize, maxSize, workers, idle, count;
    private long timeout;
    private boolean growable, closing;

    public void init(ORB orb) {
        minSize = orb.getThreadPoolMinSize();
        maxSize = orb.getThreadPoolMaxSize();
        timeout = orb.getThreadPoolTimeOut();
        growable = orb.getThreadPoolIsGrowable();
    }

    public synchronized void startWorkerThread(WorkUnitImpl work) {
        closing = false;
        queue.addLast(work);
        if (idle >= queue.size()) {
            notify();
        } else if (workers < maxSize || growable) {
            workers++;
            Thread t = new Worker("P=" + (count++) + ":T=" + workers);
            t.setDaemon(true);
            t.start();
        }
    }

    public synchronized void cleanup() {
        closing = true;
        notifyAll();
    }

    private synchronized Runnable next() {
        while (queue.isEmpty()) {
            if (closing || workers > maxSize) {
                workers--;
                return null;
            }
            long start = System.currentTimeMillis();
            idle++;
            try {
                wait(timeout < 0 ? 0 : timeout == 0 ? 1 : timeout);
            } catch (InterruptedException e) {
            } finally {
                idle--;
            }
            if (queue.isEmpty() && timeout >= 0 && workers > minSize
                && System.currentTimeMillis() - start >= timeout) {
                workers--;
                return null;
            }
        }
        return (Runnable) queue.removeFirst();
    }

    private class Worker extends Thread
    {
        Worker(String name) {
            super(name);
        }

        public void run() {
            for (Runnable work; (work = next()) != null;) {
                try {
                    work.run();
                } catch (Throwable t) {
                    if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(8208L, this, "run:80", t.toString());
                }
            }
        }
    }
}
