package com;

import javax.microedition.lcdui.Graphics;

import d2.Scene;
import d2.SubSprite;
import util.GameUtil;

/* Timed Entity */
public final class TimedEntity extends Entity
{
    /* Entity finished flag */
    public boolean finished;

    /* The save icon is shown above the save point */
    public boolean iconShown;

    /* Entity cooldown timer */
    public int cooldown;

    /* The save icon */
    public SubSprite subSprite;

    /**
     * Constructor
     */
    public TimedEntity(final Scene sheet, final int spriteIndex, final boolean hasPalette)
    {
        /* Entity constructor */
        super(sheet, spriteIndex, hasPalette);
    }

    /**
     * Initialize
     */
    public final void onEnter()
    {
        /* Check specific entities */
        switch (type)
        {
            // Type 36 only marks the room as a boss room and does nothing per frame afterwards.
            case 36:

                /* Mark the boss room */
                world.bossRoom = true;

                break;

            case 35:
            case 37:

                /* Read the entity bounds */
                readRects(bounds, 4);

                /* Initialize sub sprite */
                subSprite = new SubSprite(GameCanvas.spriteSheet, 38, false);

                /* Place it at the center of the bounds */
                subSprite.setPosition(bounds[0] + (bounds[2] / 2), bounds[1] + (bounds[3] / 2));

                break;
        }
    }

    public final void update()
    {
        /* Check finished */
        if (finished)
        {
            /* Finish the entity */
            finish();

            // A finished entity asks the world to remove it on every update until removal takes
            // effect.
            return;
        }
        /* Check for cooldown */
        else if (cooldown > 0)
        {
            /* Try to finish the entity */
            tickCooldown();

            /* Bail out */
            return;
        }

        /* Get the animation state */
        final boolean animationEnded = advance(true);

        /* Process a specific entity type */
        switch (type)
        {
            case 23:

                /* Nothing to update */
                return;

            case 25:
            case 26:
            case 27:
            case 28:
            case 30:

                /* Check for specific entity state */
                if (state <= 1) {
                    if (state == 1) {
                        setState(2);
                        return;
                    }
                }

                break;

            // Types 29 and 41 both enter state 2 or 3 through interact. 29 is removed at once,
            // while 41 waits for its animation to end.
            case 29:

                /* Check for specific entity state */
                if ((state == 2) || (state == 3)) {
                    /* Remove the entity from the world */
                    world.removeEntity(index);
                }

                break;

            case 31:

                /* Check for specific entity state */
                if ((state == 2) && animationEnded)
                {
                    /* Finish it */
                    world.removeEntity(index);

                    /* Bail out */
                    return;
                }

                break;

            case 35:

                /* Check whether the save icon is shown */
                if (iconShown)
                {
                    /* Update the sprite */
                    final boolean iconAnimationEnded = subSprite.advance(true);

                    /* Check status */
                    if (subSprite.action == 0)
                    {
                        /* Wait for full clip finished */
                        if (iconAnimationEnded)
                        {
                            // Icon cycle: 0 (rising) ends its clip and goes to 1, 1 holds while
                            // the player stays at the save point, then 2 (flying) ends its clip
                            // and hides the icon.
                            subSprite.setAction(1);
                        }
                    }
                    else
                    {
                        /* Check for the fly state */
                        if (subSprite.action == 2)
                        {
                            /* Check for moving state end */
                            if (iconAnimationEnded)
                            {
                                /* Hide the icon */
                                iconShown = false;
                            }
                        }
                        else if (subSprite.action == 1)
                        {
                            /* Check floating status */
                            if (!GameWorld.player.atSavePoint)
                            {
                                /* Let it fly away */
                                subSprite.setAction(2);
                            }
                        }
                    }
                }
                else
                {
                    /* Check for the player at the save point */
                    if (GameWorld.player.atSavePoint)
                    {
                        /* Show the icon */
                        iconShown = true;

                        /* Let it rise */
                        subSprite.setAction(0);
                    }
                }

                break;

            case 36:

                /* Nothing to update */
                return;

            case 37:

                /* Check for specific entity state */
                if ((state == 2) || (state == 3))
                {
                    /* Check for the mode */
                    if ((mode == 1) && (modeParam == 0))
                    {
                        /* Post an event to the world */
                        world.postEvent(new int[]{type, cellX, cellY, (state == 2 ? 1 : 0)});

                        /* Bail out */
                        break;
                    }
                    /* Check the animation state */
                    else if (animationEnded)
                    {
                        if (state == 3)
                        {
                            /* Spawn a drop */
                            world.spawnDrop();
                        }

                        /* Switch back to the resting state */
                        setState((state == 2) ? 1 : 0);

                        /* Bail out */
                        break;
                    }
                }
                break;

            case 40:
                /* Check for specific entity state */
                if (state == 1 || state == 4)
                {
                    /* Check animation end */
                    if (animationEnded)
                    {
                        // 1 leads to 2 and 4 leads to 3, each followed by a refresh.
                        setState((state == 1 ? 2 : 3));

                        refresh();

                        return;
                    }
                }

                break;

            case 41:

                /* Check for specific entity state */
                if ((state == 2) || (state == 3))
                {
                    /* Check animation end */
                    if (animationEnded)
                    {
                        /* Remove the entity from the world */
                        world.removeEntity(index);

                        /* Bail out */
                        break;
                    }
                }

                break;
        }
    }

    /**
     * Only type 35 draws anything here, and every other type paints nothing.
     */
    public final void paint(final Graphics g, final int xOffset, final int yOffset)
    {
        /* Only the save point is drawn here */
        if (type == 35)
        {
            /* Blit the entity */
            draw(GameUtil.drawTarget, xOffset, yOffset);


            /* Blit the icon when shown */
            if (iconShown)
            {
                // The icon is drawn after the entity so it appears on top.
                subSprite.draw(GameUtil.drawTarget, xOffset, yOffset);
            }
        }
    }

    /**
     * Entity finish method
     */
    public final void finish()
    {
        /* Remove the entity from the world */
        world.removeEntity(index);
    }

    /**
     * Entity trigger event method
     */
    public final void interact(final int x, final int y, final int w, final int h)
    {
        /* Flag to show entity is triggered */
        boolean triggered = false;

        /* Check out the entity type */
        switch (type)
        {
            // These types trigger only from state 0, so a second hit while in state 1 or later
            // does nothing.
            case 25:
            case 26:
            case 27:
            case 28:
            case 30:
                /* Check for specific entity state */
                if (state == 0)
                {
                    /* Show the entity is triggered */
                    triggered = true;

                    /* Update entity state */
                    setState(1);
                }

                break;

            // Adding 2 maps resting state 0 to 2 and 1 to 3. The update step tells these apart by
            // this offset.
            case 29:
            case 41:
                /* Check for specific entity state */
                if ((state == 0) || (state == 1))
                {
                    /* Show the entity is triggered */
                    triggered = true;

                    /* Update entity state */
                    setState(state + 2);
                }

                break;

            case 31:
                /* Check for specific entity state */
                if (state == 0 || state == 1)
                {
                    /* Show triggered */
                    triggered = true;

                    /* Update entity state */
                    setState(2);
                }
                break;
        }

        /* Check for trigger event */
        if (triggered)
        {
            /* Mark the map entry as used */
            map[index][0] = -1;

            /* Spawn an effect at the center of the given area */
            world.spawnEffect(0, x + (w / 2), y + (h / 2));

            /* Pick a random item type */
            final int rand = GameUtil.randomInt(0, 100);
            // If randomInt returns values from 0 to 99, 90 in 100 rolls give type 11, 6 give type
            // 7, 2 give type 0 and 2 give type 2.
            int itemType = 0;
            if (rand >= 10)
            {
                itemType = 11;
            }
            else if (rand >= 4)
            {
                itemType = 7;
            }
            else if (rand >= 2)
            {
                itemType = 0;
            }
            else if (rand >= 0)
            {
                itemType = 2;
            }

            /* Spawn the item at the center of the map entry */
            world.spawnItem(itemType, map[index][1] + (map[index][3] / 2),
                    map[index][2] + (map[index][4] / 2));
        }
    }

    /**
     * The entity is marked finished only when the count reaches exactly 0. Removal happens on the
     * following update.
     */
    public final void tickCooldown()
    {
        /* Update cooldown timer */
        cooldown--;

        /* Check cooldown is zero */
        if (cooldown == 0)
        {
            /* Finish the entity */
            finished = true;
        }
    }
}
