package unnamed;

import zalledex.djnamemixer.joiner.AudioMergerActivity;
import zalledex.djnamemixer.joiner.MyService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The join, on the merge thread: ffmpeg's concat filter puts the input paths one after another
 * into the output path. Its output lines go to the activity's listener.
 */
public class MergeRunnable implements Runnable {
    public final AudioMergerActivity activity;

    public MergeRunnable(AudioMergerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ArrayList<String> inputs = AudioMergerActivity.getInputPaths(activity);
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y"));
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < inputs.size(); i++) {
            command.add("-i");
            command.add(inputs.get(i));
            filter.append("[").append(i).append(":a]");
        }
        filter.append("concat=n=").append(inputs.size()).append(":v=0:a=1[out]");
        command.addAll(Arrays.asList("-filter_complex", filter.toString(), "-map", "[out]", AudioMergerActivity.getOutputPath(activity)));
        AudioMergerActivity.setRunning(activity, true);
        MyService.taskRemoved = false;
        boolean success;
        try {
            Process process = AudioMergerActivity.setProcess(activity, new ProcessBuilder(command).redirectErrorStream(true).start());
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                AudioMergerActivity.getListener(activity).onProgress(line);
            }
            success = process.waitFor() == 0;
        } catch (IOException e) {
            success = false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            success = false;
        }
        AudioMergerActivity.setRunning(activity, false);
        // A cancel interrupts this thread before it destroys the process, and tells the user itself.
        // A removed task has deleted the output, so nothing is reported then either.
        if (!Thread.currentThread().isInterrupted() && !MyService.taskRemoved) {
            AudioMergerActivity.onMergeFinished(activity, success);
        }
    }
}
