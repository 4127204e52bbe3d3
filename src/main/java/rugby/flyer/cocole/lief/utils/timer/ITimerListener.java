package rugby.flyer.cocole.lief.utils.timer;

/** One tick of a {@link TimerDelegate}, once a second on the main thread. */
public interface ITimerListener {
    /** Seconds left when counting down, seconds passed when counting up. */
    void onTimer(long counter);
}
