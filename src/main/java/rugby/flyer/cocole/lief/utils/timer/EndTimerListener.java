package rugby.flyer.cocole.lief.utils.timer;

/** The end of a {@link TimerDelegate}'s run. */
public interface EndTimerListener {
    void onTheEnd();
}
