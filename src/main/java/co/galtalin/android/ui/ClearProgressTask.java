/*
 * Completion callback for the upload result animation in ShowResultTask; it clears the speed meter
 * value through that task's fragment.
 */
package co.galtalin.android.ui;

class ClearProgressTask implements Runnable {

    final ShowResultTask task;

    ClearProgressTask(ShowResultTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.speedMeterIcon.setValue(null);
    }
}
