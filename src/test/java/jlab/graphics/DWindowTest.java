/*
 * Tests DWindow's frame placement, close handling, buttons, keys, timers, HTML pane, audio, export
 * and applet-style life cycle through Probe, a 300 by 200 subclass. Probe records each callback it
 * receives as a string or a tick count. Callbacks arrive from the event thread, timers or the
 * begin thread while the test thread reads them, so the lists are CopyOnWriteArrayList. Blocking
 * waits go through waiting, which returns only once the waiting thread is parked.
 */
package jlab.graphics;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Windows, buttons, keys, timers, the HTML pane, audio, export and the life cycle
 */
public class DWindowTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Probe window = new Probe();

    @After public void close() {
        window.dispose();
    }

    static class Probe extends DWindow {
        List<String> calls = new CopyOnWriteArrayList<>();
        List<Long> ticks = new CopyOnWriteArrayList<>();
        Thread beginThread;
        Probe() {
            super(300, 200);
        }
        protected void onButtonPushed_ok(DButton button) {
            calls.add("ok " + button.getText());
        }
        protected void onButtonPushed(DButton button) {
            calls.add("unnamed " + button.getText());
        }
        protected void onTimerTicked(long count) {
            ticks.add(count);
        }
        protected void begin() {
            beginThread = Thread.currentThread();
            calls.add("begin");
        }
        protected void onInitialized() {
            calls.add("initialized");
        }
        protected void onStarted() {
            calls.add("started");
        }
        protected void onStopped() {
            calls.add("stopped");
        }
        protected void onDestroyed() {
            calls.add("destroyed");
        }
    }

    @Test public void windowsArePlacedFromTheJLabProperties() throws Exception {
        Frame frame = window.getFrame();
        // The title is the window class's name without its package.
        assertEquals("DWindowTest$Probe", frame.getTitle());
        Insets insets = frame.getInsets();
        // waitForIdle lets the event queue drain, so the frame's final location can be read.
        new Robot().waitForIdle();
        // With no properties set, the frame sits at the top right: its x is the screen width minus
        // the 300 pixel width and the frame's side insets.
        assertEquals(new Point((int) Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 300 - insets.left - insets.right, 0),
                     frame.getLocation());
        System.setProperty("JLabT", "40");
        System.setProperty("JLabL", "100");
        System.setProperty("JLabW", "500");
        System.setProperty("JLabH", "300");
        DWindow placed = new DWindow(200, 100);
        try {
            new Robot().waitForIdle();
            // The area starts at left 100 and is 500 wide, so a 200 wide window is placed at 100 +
            // 500 - 200 = 400, minus the insets, and at top 40.
            assertEquals(new Point(400 - insets.left - insets.right, 40), placed.getFrame().getLocation());
        } finally {
            placed.dispose();
            // The properties are cleared even on failure, so later windows in the run take the
            // default placement.
            for (String key : new String[] {"JLabT", "JLabL", "JLabW", "JLabH"}) System.clearProperty(key);
        }
    }

    @Test public void closeOperationsAreCheckedAndHideOnCloseHides() {
        assertThrows(IllegalArgumentException.class, () -> window.setCloseOperation(42));
        window.setCloseOperation(DWindow.HIDE_ON_CLOSE);
        Frame frame = window.getFrame();
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        assertFalse(frame.isVisible());
    }

    @Test public void pushedButtonsCallTheirNamedOrUnnamedMethod() throws Exception {
        DButton ok = new DButton("OK");
        ok.setName("ok");
        DButton plain = new DButton("Plain");
        DButton other = new DButton("Other");
        other.setName("other");
        window.add(10, 10, ok);
        window.add(plain, 150, 100);
        window.add(10, 150, other);
        // invokeAndWait returns only after all three clicks ran on the event thread, so the list
        // is complete when read.
        SwingUtilities.invokeAndWait(() -> {
            ok.doClick();
            plain.doClick();
            other.doClick();
        });
        // The button named other is missing here because Probe has no onButtonPushed_other, and it
        // does not fall back to the unnamed handler.
        assertEquals(List.of("ok OK", "unnamed Plain"), window.calls);
    }

    @Test public void waitForButtonPushedReturnsThePushedButton() throws Exception {
        DButton ok = new DButton("OK");
        ok.setName("ok");
        window.add(10, 10, ok);
        CompletableFuture<DButton> pushed = waiting(window::waitForButtonPushed);
        SwingUtilities.invokeAndWait(ok::doClick);
        assertSame(ok, pushed.get(5, TimeUnit.SECONDS));
        // While a wait is pending, the push goes only to the waiting call and neither handler
        // runs.
        assertTrue(window.calls.isEmpty());
    }

    @Test public void aKeyTypedWhileWaitingIsReturned() throws Exception {
        CompletableFuture<Integer> typed = waiting(window::waitForKeyTyped);
        window.dispatchEvent(new KeyEvent(window, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                                          0, KeyEvent.VK_X, 'x'));
        // A KEY_PRESSED event alone is enough for waitForKeyTyped to return its character.
        assertEquals('x', (int) typed.get(5, TimeUnit.SECONDS));
        assertTrue(window.keyPressed());
    }

    /** runs the call on a thread of its own, and returns once that thread waits */
    static <T> CompletableFuture<T> waiting(Supplier<T> call) throws InterruptedException {
        CompletableFuture<T> result = new CompletableFuture<>();
        Thread thread = new Thread(() -> result.complete(call.get()));
        thread.start();
        // Polls for at most 250 times 20 ms, which is 5 s, until the thread has parked in WAITING.
        for (int i = 0; i < 250 && thread.getState() != Thread.State.WAITING; i++) Thread.sleep(20);
        assertEquals(Thread.State.WAITING, thread.getState());
        return result;
    }

    @Test public void timerTicksCountUpUntilStopped() throws Exception {
        window.startTimer(20);
        Thread.sleep(300);
        window.stopTimer();
        Thread.sleep(50);
        int count = window.ticks.size();
        assertTrue(count > 2);
        // Tick counts start at 1 and rise by one per tick.
        assertEquals(List.of(1L, 2L, 3L), window.ticks.subList(0, 3));
        Thread.sleep(100);
        // After the 50 ms grace, another 100 ms must add no tick, so stopTimer really ends the
        // ticks.
        assertEquals(count, window.ticks.size());
    }

    @Test public void setHTMLThenGetHTMLGivesThePageBack() {
        window.setHTML("<html><body><p>Hello pane</p></body></html>");
        assertTrue(window.getHTML().contains("Hello pane"));
    }

    @Test public void getAudioClipLoadsAWavFile() throws Exception {
        File wav = new File(folder.getRoot(), "beep.wav");
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        // 800 bytes of silence at 8000 one-byte mono frames per second make a 0.1 s clip.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[800]), format, 800),
                          AudioFileFormat.Type.WAVE, wav);
        assertNotNull(window.getAudioClip(wav.getPath()));
    }

    @Test public void exportGraphicsWithoutFreeHEPPrintsItsNotice() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out));
        try {
            window.exportGraphics();
        } finally {
            // System.err is restored in finally, so a failure cannot leave later tests writing
            // into the buffer.
            System.setErr(err);
        }
        assertTrue(out.toString().contains("org.freehep.* packages are not installed"));
    }

    @Test public void startRunsBeginOnAThreadOfItsOwn() throws Exception {
        window.init();
        window.start();
        for (int i = 0; i < 100 && window.beginThread == null; i++) Thread.sleep(20);
        assertNotNull(window.beginThread);
        assertNotSame(Thread.currentThread(), window.beginThread);
        window.stop();
        window.destroy();
        // The expected order puts started before begin, which runs on its own thread after start.
        assertEquals(List.of("initialized", "started", "begin", "stopped", "destroyed"), window.calls);
    }
}
