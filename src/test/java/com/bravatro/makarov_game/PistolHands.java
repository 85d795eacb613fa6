package com.bravatro.makarov_game;

import com.bravatro.gameframework.math.Vector2;
import com.bravatro.pm.ObjPM;

/**
 * A user's hands on the pistol of the game screen: each method is one action done by touch, with
 * fingers placed on the parts where they are drawn.
 */
class PistolHands {
    final AppDriver app;
    final ObjPM pm;
    final ObjectHolder holder;
    final float pixel;

    PistolHands(AppDriver app) {
        this.app = app;
        pm = app.activity.game_screen.obj_pm;
        holder = app.activity.game_screen.object_holder_pm;
        pixel = pm.PIXEL_TO_WORLD_COEFF_W;
    }

    /**
     * Turns a part about a pivot: the finger goes down at angle `from` on a circle about the
     * pivot and follows it to `to`.
     */
    void turn(int pointer, Vector2 pivot, float radius, float from, float to) {
        app.down(holder, pointer, pivot.x + radius * (float) Math.cos(Math.toRadians(from)),
                pivot.y + radius * (float) Math.sin(Math.toRadians(from)));
        app.arc(holder, pointer, pivot, radius, from, to, 10);
    }

    /**
     * Opens the latch with one finger, pulls the magazine out with another, then lets go.
     */
    void pullMagazineOut() {
        Vector2 latch = new Vector2(pm.obj_zashyolka.getPosition());
        float y = latch.y - pm.obj_zashyolka.getHeight() * 0.3f;
        app.down(holder, 0, latch.x + 0.03f, y);
        app.drag(holder, 0, latch.x + 0.03f, y, 0.02f, 0, 5);
        Vector2 magazine = new Vector2(pm.obj_magazin.getPosition());
        app.down(holder, 1, magazine.x - 0.02f, magazine.y);
        app.drag(holder, 1, magazine.x - 0.02f, magazine.y, 0, -0.3f, 20);
        app.up(1);
        app.up(0);
    }

    /**
     * Brings the detached magazine under the grip and pushes it up into it.
     */
    void insertMagazine() {
        Vector2 magazine = new Vector2(pm.obj_magazin.getPosition());
        // Under the grip: the left quarter of the magazine's top under the well's mouth, which
        // starts 320 pixels from the frame's rear end and is 0.03 wide.
        float underGrip = pm.getPosition().x + pm.getTextureRect().width / 2 - 320 * pixel + 0.015f
                + pm.obj_magazin.getWidth() / 4;
        app.down(holder, 0, magazine.x, magazine.y);
        app.drag(holder, 0, magazine.x, magazine.y, underGrip - magazine.x, 0, 4);
        app.drag(holder, 0, underGrip, magazine.y, 0, 0.3f, 15);
        app.up(0);
    }

    /**
     * Turns the safety to fire (off) or back on, through its left end.
     */
    void turnSafety(boolean off) {
        Vector2 centre = new Vector2(pm.obj_predohranitel.getPosition());
        float radius = pm.obj_predohranitel.getWidth() * 0.4f;
        if (off) turn(0, centre, radius, 152, 185);
        else turn(0, centre, radius, 179, 146);
        app.up(0);
    }

    /**
     * Takes the slide by its middle and pulls it back by the given texture pixels; the finger stays
     * down.
     */
    Vector2 grabAndPullSlide(float pixels) {
        Vector2 slide = pm.obj_zatvor.getPosition();
        Vector2 finger = new Vector2(slide.x - 0.1f, slide.y + 0.005f);
        app.down(holder, 0, finger.x, finger.y);
        app.drag(holder, 0, finger.x, finger.y, pixels * pixel, 0, 15);
        return finger.add(pixels * pixel, 0);
    }

    /**
     * Pulls the slide fully back and lets it go.
     */
    void cycleSlide() {
        grabAndPullSlide(330);
        app.up(0);
        app.host.frames(10);
    }

    /**
     * Turns the slide stop up (true) or down, with a second finger.
     */
    void moveSlideStop(boolean up) {
        Vector2 lever = new Vector2(pm.obj_zaderzhka.getPosition());
        float x = lever.x - pm.obj_zaderzhka.getWidth() * 0.3f, y = up ? lever.y : lever.y - 0.01f;
        app.down(holder, 1, x, y);
        app.drag(holder, 1, x, y, 0, up ? 0.03f : -0.03f, 6);
    }

    /**
     * Pulls the slide back, raises the slide stop, lets the slide go onto it, then the stop.
     */
    void lockSlideBack() {
        grabAndPullSlide(330);
        moveSlideStop(true);
        app.up(0);
        app.up(1);
        app.host.frames(5);
    }

    /**
     * Pushes the slide stop down, so the slide runs forward.
     */
    void releaseSlide() {
        moveSlideStop(false);
        app.up(1);
        app.host.frames(10);
    }

    /**
     * Turns the trigger guard down (true) or back up about its hinge.
     */
    void turnTriggerGuard(boolean down) {
        float x = pm.obj_skoba.getPosition().x, y = pm.obj_skoba.getPosition().y;
        Vector2 hinge = new Vector2(x + 202 * pixel, y - 150 * pixel);
        Vector2 finger = new Vector2(x - pm.obj_skoba.getWidth() * 0.4f, y - pm.obj_skoba.getHeight() * 0.1f).sub(hinge);
        if (down) turn(0, hinge, finger.len(), finger.angle(), finger.angle() + 25);
        else turn(0, hinge, finger.len(), finger.angle(), finger.angle() - 25);
        app.up(0);
        app.host.frames(3);
    }

    /**
     * Pulls the slide to its end, lifts its rear and draws it off forward.
     */
    void removeSlide() {
        Vector2 finger = grabAndPullSlide(330);
        app.drag(holder, 0, finger.x, finger.y, 5 * pixel, 5 * pixel, 2);
        finger.add(5 * pixel, 5 * pixel);
        app.drag(holder, 0, finger.x, finger.y, 0, 0.05f, 10);
        finger.add(0, 0.05f);
        app.drag(holder, 0, finger.x, finger.y, -0.3f, 0, 20);
        app.up(0);
        app.host.frames(3);
    }

    /**
     * Takes the loose spring by its front end, brings it onto the barrel's line, 58 pixels below
     * the frame's top, and pushes it back onto the barrel.
     */
    void mountSpring() {
        Vector2 spring = pm.obj_pruzina.getPosition();
        float x = spring.x - pm.obj_pruzina.getWidth() * 0.4f, y = spring.y;
        float barrel = pm.getPosition().y + pm.getTextureRect().height / 2 - 58 * pixel;
        app.down(holder, 0, x, y);
        app.drag(holder, 0, x, y, 0.04f, barrel - y, 5);
        app.drag(holder, 0, x + 0.04f, barrel, 0.2f, 0, 10);
        app.up(0);
    }

    /**
     * Sets the loose slide on the frame's rails at its front, tilted, draws it back along them,
     * lowers its rear onto the frame and lets it run forward.
     */
    void mountSlide() {
        Vector2 slide = pm.obj_zatvor.getPosition();
        float x = slide.x, y = slide.y;
        app.down(holder, 0, x, y);
        app.drag(holder, 0, x, y, 0, -0.05f, 5);
        app.drag(holder, 0, x, y -= 0.05f, 0.08f, 0, 8);
        app.drag(holder, 0, x += 0.08f, y, 0.4f, -0.08f, 40);
        app.drag(holder, 0, x + 0.4f, y - 0.08f, -0.06f, -0.12f, 30);
        app.up(0);
        app.host.frames(10);
    }

    /**
     * Pulls the trigger through to its end and lets it go; a shot's slide cycle takes a few more
     * frames.
     */
    void pullTrigger() {
        float x = pm.obj_kryuchok.getPosition().x, y = pm.obj_kryuchok.getPosition().y;
        Vector2 pivot = new Vector2(x + 25 * pixel, y + 55 * pixel);
        Vector2 finger = new Vector2(x - pm.obj_kryuchok.getWidth() * 0.1f, y - pm.obj_kryuchok.getHeight() * 0.2f).sub(pivot);
        turn(0, pivot, finger.len(), finger.angle(), finger.angle() + 40);
        app.up(0);
    }

    /**
     * Takes a round from the box and pushes it, rear end first, onto the top of the detached
     * magazine.
     */
    void loadRound() {
        Vector2 round = new Vector2(pm.obj_bullet_box.getPosition());
        Vector2 slot = pm.obj_bullet_magazin.getPosition();
        float dx = slot.x - round.x - pm.obj_bullet_box.getWidth() / 2, dy = slot.y - round.y;
        app.down(holder, 0, round.x, round.y);
        app.drag(holder, 0, round.x, round.y, dx, dy, 10);
        app.up(0);
    }

    /**
     * Fires shots one after another, letting the slide cycle after each.
     */
    void shoot(int shots) {
        for (int i = 0; i < shots; i++) {
            pullTrigger();
            app.host.frames(20);
        }
    }

    /**
     * Number of rounds seen in the magazine.
     */
    int rounds() {
        int rounds = 0;
        for (ScreenObjectGL round : pm.obj_magazin.objsBullets) if (round.isVisible) rounds++;
        return rounds;
    }

    /**
     * Takes the magazine out, fills it from the box and puts it back.
     */
    void reload() {
        pullMagazineOut();
        for (int i = 0; i < 8; i++) loadRound();
        insertMagazine();
    }

    /**
     * The first seven steps of field-stripping: everything up to taking the spring off.
     */
    void disassembleUpToTheSpring() {
        pullMagazineOut();
        turnSafety(true);
        lockSlideBack();
        releaseSlide();
        turnTriggerGuard(true);
        removeSlide();
        turnTriggerGuard(false);
    }

    void disassemble() {
        disassembleUpToTheSpring();
        removeSpring();
    }

    void assemble() {
        mountSpring();
        mountSlide();
        turnSafety(false);
        insertMagazine();
        turnSafety(true);
        cycleSlide();
        releaseSlide();
        turnSafety(false);
    }

    /**
     * Draws the recoil spring forward and slightly down until one more move takes it off the
     * barrel; the finger stays down. Returns where the finger is.
     */
    Vector2 drawSpringToBarrelEnd() {
        Vector2 spring = pm.obj_pruzina.getPosition();
        float barrelEnd = pm.getPosition().x - pm.getTextureRect().width / 2 - 8 * pixel;
        Vector2 finger = new Vector2(spring.x + pm.obj_pruzina.getWidth() * 0.45f, spring.y);
        app.down(holder, 0, finger.x, finger.y);
        for (int i = 0; i < 200 && spring.x + pm.obj_pruzina.getWidth() / 2 - barrelEnd > 0.02f; i++)
            app.move(holder, 0, finger.x -= 0.02f, finger.y -= 0.0009f);
        return finger;
    }

    void removeSpring() {
        Vector2 finger = drawSpringToBarrelEnd();
        app.move(holder, 0, finger.x - 0.04f, finger.y - 0.0009f);
        app.up(0);
    }
}
