/*
 * Holds one moving object's state: position, direction, start and home cells, a countdown timer,
 * counters, a frame toggle and eight cell values. Game code reads and changes it through
 * accessors, while save and load write and read the fields in one fixed order, so the two must
 * change together.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Sprite {
    private int x;
    private int y;
    private int dx;
    private int dy;
    private int startX;
    private int startY;
    private int homeX, homeY;
    private int timer;
    private int hits;
    private int phase;
    private int moves, deaths;
    private int initX, initY, initStartX, initStartY;
    private int frameCounter;
    private int speed;
    /**
     * getCells returns this array itself, so callers writing to it change the sprite; save and
     * load keep all eight entries.
     */
    private int[] cells = new int[8];
    private boolean toggle, visible, alive;
    private int lane;
    private qbert owner;

    public Sprite(qbert owner,int x, int y, int dx, int dy, int startX, int startY, int hits, int phase) {
        this.owner = owner;
        this.toggle = true;
        this.visible = true;
        this.alive = true;
        this.moves = 0;
        this.frameCounter = 1;
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        this.startX = startX;
        this.startY = startY;
        // Home begins at the start cell; setStartX and setStartY leave it unchanged.
        this.homeX = startX;
        this.homeY = startY;
        this.timer = 0;
        this.hits = hits;
        this.phase = phase;
        this.deaths = 0;
        // Snapshots the starting x, y, startX and startY into the init fields that getInit*
        // return.
        this.resetPosition();
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getDx() {
        return dx;
    }

    public void setDx(int dx) {
        this.dx = dx;
    }

    public int getDy() {
        return dy;
    }

    public void setDy(int dy) {
        this.dy = dy;
    }

    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public int getHomeX() {
        return homeX;
    }

    public void setHomeX(int homeX) {
        this.homeX = homeX;
    }

    public int getHomeY() {
        return homeY;
    }

    public void setHomeY(int homeY) {
        this.homeY = homeY;
    }

    /**
     * Counts down to 0 and stops there; expireTimer then turns that 0 into -1.
     */
    public void tickTimer() {
        if (timer > 0)
            timer--;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    /**
     * True once per countdown: after setTimer(2) and two ticks the timer is 0, this returns true
     * and sets -1, then isExpired is true and this returns false until setTimer is called again.
     */
    public boolean expireTimer(){
        if(this.timer == 0){
            this.timer = -1;
            return true;
        }
        return false;
    }

    public boolean isExpired(){
        if(this.timer < 0){
            return true;
        }
        return false;
    }

    public int getTimer(){
        return timer;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public int[] getCells() {
        return cells;
    }

    public void clearCells() {
        for (int i = 0; i < cells.length; i++)
            cells[i] = 0;
    }

    public int getInitX(){
        return this.initX;
    }

    public int getInitY(){
        return this.initY;
    }

    public int getInitStartX(){
        return this.initStartX;
    }

    public int getInitStartY(){
        return this.initStartY;
    }

    public boolean isAlive(){
        return this.alive;
    }

    public void setAlive(boolean flag){
        this.alive = flag;
    }

    /**
     * Returns the previous toggle and clears it only when the counter passes 2 + speed, so one
     * call in every 3 + speed returns false; with speed 0 a fresh sprite gives true, true, true,
     * false, true, true, false.
     */
    public boolean nextToggle(){
        boolean ret = false;
        if(this.frameCounter > 2 + this.speed){
            this.frameCounter = 0;
            ret = this.toggle;
            this.toggle = false;
        } else {
            ret = this.toggle;
            this.toggle = true;
        }
        this.frameCounter++;
        return ret;
    }

    public void setSpeed(int speed){
        this.speed = speed;
    }

    public void setLane(int lane){
        this.lane = lane;
    }

    public int getLane(){
        return this.lane;
    }

    public void setVisible(boolean flag){
        this.visible = flag;
    }

    public boolean isVisible(){
        return this.visible;
    }

    public int getMoves(){
        return this.moves;
    }

    public void setMoves(int moves){
        this.moves = moves;
    }

    public int getDeaths(){
        return this.deaths;
    }

    public void setDeaths(int deaths){
       this.deaths = deaths;
    }

    public void resetPosition(){
        this.initX = this.x;
        this.initY = this.y;
        this.initStartX = this.startX;
        this.initStartY = this.startY;
    }

    /**
     * Most fields go out as single bytes and survive only within -128..127, coming back signed; x,
     * y, hits, moves, deaths, frameCounter and lane are full ints.
     */
    public void save(DataOutputStream dos) throws Exception {
        dos.writeInt(this.x);
        dos.writeInt(this.y);
        dos.writeByte((byte)this.dx);
        dos.writeByte((byte)this.dy);
        dos.writeByte((byte)this.startX);
        dos.writeByte((byte)this.startY);
        dos.writeByte((byte)this.homeX);
        dos.writeByte((byte)this.homeY);
        dos.writeByte((byte)this.timer);
        dos.writeInt(this.hits);
        dos.writeByte((byte)this.phase);
        dos.writeInt(this.moves);
        dos.writeInt(this.deaths);
        // The init snapshot is stored only when dy is 0; load restores dy first and tests it the
        // same way, so the stream stays aligned.
        if(this.dy==0){
            dos.writeByte((byte)this.initX);
            dos.writeByte((byte)this.initY);
            dos.writeByte((byte)this.initStartX);
            dos.writeByte((byte)this.initStartY);
        }
        dos.writeBoolean(this.toggle);
        dos.writeInt(this.frameCounter);
        dos.writeByte((byte)this.speed);
        dos.writeBoolean(this.visible);
        dos.writeInt(this.lane);
        dos.writeBoolean(this.alive);
        for(int i=0; i<this.cells.length; i++){
            dos.writeByte((byte)this.cells[i]);
        }
    }

    /**
     * Must read in exactly the order save writes.
     */
    public void load(DataInputStream dis) throws Exception {
        this.x = dis.readInt();
        this.y = dis.readInt();
        this.dx = dis.readByte();
        this.dy = dis.readByte();
        this.startX = dis.readByte();
        this.startY = dis.readByte();
        this.homeX = dis.readByte();
        this.homeY = dis.readByte();
        this.timer = dis.readByte();
        this.hits = dis.readInt();
        this.phase = dis.readByte();
        this.moves = dis.readInt();
        this.deaths = dis.readInt();
        // When dy is not 0 the stream holds no init values, so the current init fields are kept.
        if(this.dy==0){
            this.initX = dis.readByte();
            this.initY = dis.readByte();
            this.initStartX = dis.readByte();
            this.initStartY = dis.readByte();
        }
        this.toggle = dis.readBoolean();
        this.frameCounter = dis.readInt();
        this.speed = dis.readByte();
        this.visible = dis.readBoolean();
        this.lane = dis.readInt();
        this.alive = dis.readBoolean();
        for(int i=0; i<this.cells.length; i++){
            this.cells[i] = dis.readByte();
        }
    }
}
