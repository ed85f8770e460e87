/*
 * Runs a per-display set of Runnables over and over on a background thread. getAnimator finds or
 * creates the Animator for a Display, and pairs are kept in two parallel static arrays. add
 * appends a task and starts the thread when the list goes from empty to non-empty. run waits for
 * tasks, calls every task once per pass under the animator's lock, sleeps TIMEOUT between passes,
 * and ends when the list is found empty. shutdown stops the animator and removes its display pair,
 * shifting later pairs down.
 */
package javax.microedition.lcdui;

final class Animator implements Runnable {
    /**
     * Always the animator itself; it guards the task list and is the monitor used by
     * waitForRunnables, add and stop.
     */
    private Object fSyncObject;
    /**
     * Live tasks sit at indices 0 to fRunnablesLength-1; slots past the count are not read.
     */
    private Runnable fRunnables[];
    private int fRunnablesLength;
    private Thread fThread;
    /**
     * Set before the thread starts, so a second add cannot start another thread while one is
     * running.
     */
    private boolean fRunning;
    /**
     * Pause in milliseconds between passes over the tasks.
     */
    private static final int TIMEOUT = 200;
    /**
     * gDisplays[i] is paired with gAnimators[i]; gDisplaysLength counts the pairs, and both arrays
     * always grow and shift together.
     */
    static Animator[] gAnimators = new Animator[10];
    static Display[] gDisplays = new Display[gAnimators.length];
    static int gDisplaysLength;

    private Animator() {
        fSyncObject = this;
        fRunnables = new Runnable[10];
        fRunnablesLength = 0;
    }

    public void run() {
        waitForRunnables();
        while (fRunning) {
            // This check is made without the lock; the empty case is checked again under the lock
            // below.
            if (fRunnablesLength != 0) {
                synchronized (fSyncObject) {
                    // The whole pass runs under the lock, so add and remove block until it ends;
                    // the sleep is outside the lock so they can run between passes.
                    int n = fRunnablesLength;
                    for (int i = 0; i < n; i++) {
                        fRunnables[i].run();
                    }
                }
                try {
                    Thread.sleep(TIMEOUT);
                } catch (InterruptedException e) {
                }
            } else {
                synchronized (fSyncObject) {
                    // Checking again under the lock means a task added after the unlocked check
                    // keeps the thread alive; otherwise fRunning is cleared so the next add into
                    // an empty list starts a new thread.
                    if (fRunnablesLength == 0) {
                        fRunning = false;
                        break;
                    }
                }
            }
        }
    }

    private void start() {
        if (!fRunning) {
            fThread = new Thread(this);
            fRunning = true;
            fThread.start();
        }
    }

    /**
     * notifyAll wakes any thread blocked in waitForRunnables while the list is cleared.
     */
    private void stop() {
        synchronized (fSyncObject) {
            fRunning = false;
            fThread = null;
            fRunnables = null;
            fRunnablesLength = 0;
            fSyncObject.notifyAll();
        }
    }

    /**
     * Blocks the new thread until at least one task is present.
     */
    private void waitForRunnables() {
        synchronized (fSyncObject) {
            while (fRunnables == null || fRunnablesLength == 0) {
                try {
                    fSyncObject.wait();
                } catch (InterruptedException e) {
                }
            }    
        }
    }

    void add(Runnable r) {
        synchronized (fSyncObject) {
            // Only an add into an empty list can restart the thread.
            boolean notify = fRunnablesLength == 0;
            // A full array doubles, for example 10 slots holding 10 tasks become 20 before the
            // 11th is stored.
            if (fRunnablesLength == fRunnables.length) {
                Runnable[] tmp = new Runnable[fRunnables.length * 2];
                System.arraycopy(fRunnables, 0, tmp, 0, fRunnables.length);
                fRunnables = tmp;
            }
            fRunnables[fRunnablesLength] = r;
            fRunnablesLength++;
            fSyncObject.notifyAll();
            if (notify && !fRunning) {
                start();
            }
        }
    }

    /**
     * Removes only the first entry identical to r and shifts the rest down, keeping order:
     * removing b from [a, b, c] leaves [a, c] with a count of 2.
     */
    void remove(Runnable r) {
        if (fRunnablesLength == 0) {
            return;
        }
        synchronized (fSyncObject) {
            for (int i = 0; i < fRunnablesLength; ++i) {
                if (fRunnables[i] == r) {
                    --fRunnablesLength;
                    for (int j = i; j < fRunnablesLength; ++j) {
                        fRunnables[j] = fRunnables[j + 1];
                    }
                    return;
                }
            }
        }
    }

    /**
     * Display entries are matched by identity; the animators after the match shift in step so each
     * pair stays aligned.
     */
    void shutdown(Display display) {
        stop();
        for (int i = 0; i < gDisplaysLength; i++) {
            if (gDisplays[i] == display) {
                gDisplaysLength--;
                for (int j = i; j < gDisplaysLength; j++) {
                    gDisplays[j] = gDisplays[j + 1];
                    gAnimators[j] = gAnimators[j + 1];
                }
                return;
            }
        }       
    }
    
    /**
     * Searches linearly by identity; on a miss it creates an animator, doubling both arrays
     * together when they are full, so a Display gets one animator until shutdown removes it.
     */
    static Animator getAnimator(Display display) {
        for (int i = 0; i < gDisplaysLength; ++i) {
            if (gDisplays[i] == display) {
                return gAnimators[i];
            }
        }
        Animator animator = new Animator();
        if (gDisplaysLength == gDisplays.length) {
            Display[] displays = new Display[gDisplays.length * 2];
            System.arraycopy(gDisplays, 0, displays, 0, gDisplays.length);
            gDisplays = displays;
            Animator[] animators = new Animator[gAnimators.length * 2];
            System.arraycopy(gAnimators, 0, animators, 0, gAnimators.length);
            gAnimators = animators;
        }
        gDisplays[gDisplaysLength] = display;
        gAnimators[gDisplaysLength] = animator;
        gDisplaysLength++;
        return animator;
    }

}
