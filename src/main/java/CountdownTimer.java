/**
 * Counts down a duration against the system clock. start records the start time and the deadline.
 * pause freezes the elapsed time, and resume moves startTime back by that amount, so the deadline
 * shifts by the paused span: with 5000 ms paused after 2000, resuming at time t gives a deadline
 * of t + 3000. While paused, isExpired is false. getRemaining goes negative once the deadline has
 * passed.
 */
public class CountdownTimer {
  private long startTime;
  
  private long pausedElapsed;
  
  public boolean paused;
  
  private long duration;
  
  private long deadline;
  
  public void start(long durationValue) {
    this.duration = durationValue;
    this.startTime = System.currentTimeMillis();
    this.deadline = this.startTime + this.duration;
    this.paused = false;
  }
  
  /**
   * Keeps the time elapsed so far, which resume carries on from.
   */
  public void pause() {
    if (!this.paused) {
      this.pausedElapsed = System.currentTimeMillis() - this.startTime;
      this.paused = true;
    }
  }
  
  public void resume() {
    if (this.paused) {

      this.startTime = System.currentTimeMillis() - this.pausedElapsed;
      this.deadline = this.startTime + this.duration;
      this.paused = false;
    }
  }
  
  public long getElapsed() {
    return this.paused ? this.pausedElapsed : (System.currentTimeMillis() -
        this.startTime);
  }
  
  public boolean isExpired() {
    return this.paused ? false : (System.currentTimeMillis() > this.deadline);
  }
  
  public long getRemaining() {
    return this.duration - getElapsed();
  }
}
