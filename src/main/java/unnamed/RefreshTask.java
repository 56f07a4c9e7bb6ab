/*
 * Runs the owner's refresh only while no menu handler has its busy flag set.
 */
package unnamed;

/**
 * RefreshTask — 主面板非忙碌時執行刷新的 Runnable。
 */
final class RefreshTask implements Runnable {

    private MainPanel owner;

    RefreshTask(MainPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (!owner.busy) {
            owner.refresh();
        }
    }
}
