/**
 * Runs one player of a four-seat board game, human or bot, as a per-tick state machine kept in
 * state. It uses the shared MainCanvas for key flags, the tile map, houses, land prices, the
 * walkers array, dialog text and whose turn it is. A turn goes from a roll (0), through a short
 * pause (7) and tile-by-tile walking via moveTowardTarget (4), to the landing event (5) and an end
 * phase (6) that passes currentPlayer on. updateHuman acts on canvas key flags and adds a card
 * picker and target steps (8, 11, 12), while updateBot answers every prompt by affordability or a
 * coin flip and gives up its houses in state 3. While messagePending is set, both update methods
 * only wait for OK to close the three-line dialog, so every dialog freezes the machine; hospital
 * and jail (9, 10) count days in phaseTicks and pass turns without moving.
 */
public class Player {
    /**
     * Shared canvas that both update methods read and write directly: key flags, map, houses,
     * landPrices, walkers, dialogOptions and currentPlayer all live there.
     */
    private MainCanvas game;
    /**
     * Seat index. Houses store their owner as playerId + 1 and rent is paid to walkers[ownerId -
     * 1], so this must equal the player's index in game.walkers.
     */
    public int playerId;
    /**
     * Heading used to choose the next tile: 0 is +Y (down), 1 is -Y (up), 2 is +X (right), 3 is -X
     * (left), as moveTowardTarget applies them.
     */
    public int direction;
    /**
     * Position in pixels; the tile index is posX / 16, as the move checks and getMapIndex compute
     * it. Steps and teleports both leave it at a tile index times 16.
     */
    public int posX;
    public int posY;
    /**
     * Pixel destination of the step under way, 16 pixels from the position along one axis; equal
     * to the position when no step is running.
     */
    public int targetX;
    public int targetY;
    /**
     * Balance, starting at 50000. Rent, the 400 transfer fee and chance losses can take it below
     * zero; only the chance branches test for a negative value.
     */
    public int money;
    /**
     * Held count per card index 0 to 10, named by the constructor's comments. The picker in state
     * 8 cycles over these indexes and skips zero counts.
     */
    public int[] cardCounts;
    /**
     * 0 means ready to pick the next tile, 1 means a step is sliding. Chance sets 9 or 10, which
     * moveTowardTarget treats as neither, so nothing moves until a release sets it back to 0.
     */
    public int moveState;
    /**
     * Shared counter: ticks of the end phase in state 6, ticks of the pause in state 7, and days
     * left in states 9 and 10. State 7 and the end of state 6 both leave it at 0, which the tick
     * counts of the next state 6 or 7 rely on.
     */
    public int phaseTicks;
    /**
     * Alternates 1 and 2 (then back to 0) during hospital and jail, so one update shows the
     * reminder and the next one passes the turn.
     */
    public int dayTicks;
    /**
     * Countdown for the missile effect in state 12; state 11 sets it to 40.
     */
    public int waitTimer;
    /**
     * Sub-step of state 12; only 0 is handled.
     */
    public int subState;
    /**
     * Turn state: 0 roll, 3 lost (bot), 4 walking, 5 tile event, 6 end of turn, 7 pause, 8 card
     * picker, 9 hospital, 10 jail, 11 choose target, 12 play card, 13 transfer prompt.
     */
    public int state;
    /**
     * Tiles still to walk. A roll or the remote dice gives 1 to 6 and the stay card gives 0. State
     * 4 leaves it at -1 when it hands over to state 5.
     */
    public int stepsLeft;
    /**
     * Rent for the current landing, computed and paid inside state 5 and reset to 0 straight
     * after; no other method reads it.
     */
    private int payment;
    /**
     * Log line for the turn, printed and cleared on the first tick of state 6.
     */
    public String message = "";
    /**
     * True while dialogOptions holds text this player raised. Both update methods then do nothing
     * except wait for OK.
     */
    public boolean messagePending;
    /**
     * Yes/no choice for the human's prompts in states 5 and 13; reset to yes each time state 7
     * ends.
     */
    public boolean yesSelected;
    /**
     * Index into cardCounts chosen in the picker, or -1 when none is chosen.
     */
    public int selectedCard = -1;
    /**
     * Entries used in targetXs and targetYs, or for the remote dice the number of step choices
     * (6). It bounds targetCursor in state 11.
     */
    public int targetCount = 0;
    /**
     * Pixel positions of missile targets, 20 slots, later matched exactly against House.posX and
     * posY by findPropertyAt.
     */
    public int[] targetXs;
    public int[] targetYs;
    /**
     * Highlighted entry in state 11, kept within 0..targetCount - 1 by wraparound.
     */
    public int targetCursor = 0;
    /**
     * Set by updateHuman on each tick it waits at a house prompt and cleared in state 6; updateBot
     * never sets it.
     */
    public int housePrompt;

    /**
     * Places a player at a starting pixel position with an initial state and heading, 50000 money,
     * no cards and unfilled target slots.
     */
    public Player(MainCanvas mainCanvas, int id, int startX, int startY, int startState, int startDir) {
        game = mainCanvas;
        playerId = id;
        posX = startX;
        posY = startY;
        // The step target starts equal to the position, so no step is under way.
        targetX = posX;
        targetY = posY;
        phaseTicks = 0;
        dayTicks = 0;
        state = startState;
        direction = startDir;
        cardCounts = new int[11];
        cardCounts[0] = 0; // 飞弹卡
        cardCounts[1] = 0; // 售地卡
        cardCounts[2] = 0; // 遥控色子
        cardCounts[3] = 0; // 地雷卡
        cardCounts[4] = 0; // 换地卡
        cardCounts[5] = 0; // 怪兽卡
        cardCounts[6] = 0; // 均富卡
        cardCounts[7] = 0; // 转向卡
        cardCounts[8] = 0; // 停留卡
        cardCounts[9] = 0; // 查税卡
        cardCounts[10] = 0; // 工匠卡
        money = 50000;
        waitTimer = 0;
        subState = 0;
        messagePending = false;
        // Buy prompts start on yes.
        yesSelected = true;
        // Room for 20 missile targets.
        targetXs = new int[20];
        targetYs = new int[20];
        // Must come after the cardCounts allocation: clearTargets loops over cardCounts.length, so
        // it fills slots 0 to 10 of the 20 with -50.
        clearTargets();
    }

    /**
     * Advances the walk by one tick. In phase 0 it chooses the next tile from the heading, sets
     * direction and targetX/targetY, and starts a step; in phase 1 it slides 3 pixels toward the
     * target and drops back to phase 0 on arrival. State 4 calls it once per tick and counts a
     * tile each time moveState is 0 afterwards.
     */
    public void moveTowardTarget() {
        if (moveState == 0) {
            // The player never reverses. A vertical heading tries straight on, then left, then
            // right. A horizontal heading tries up, then down, and only then straight on. If no
            // neighbour is open, moveState stays 0 and nothing moves this tick.
            switch (direction) {
                case 0:
                    if (canMoveDown()) {
                        moveState = 1;
                        direction = 0;
                        targetX = posX;
                        targetY = posY + 16;
                    } else if (canMoveLeft()) {
                        moveState = 1;
                        direction = 3;
                        targetX = posX - 16;
                        targetY = posY;
                    } else if (canMoveRight()) {
                        moveState = 1;
                        direction = 2;
                        targetX = posX + 16;
                        targetY = posY;
                    }
                    break;
                case 1:
                    if (canMoveUp()) {
                        moveState = 1;
                        direction = 1;
                        targetX = posX;
                        targetY = posY - 16;
                    } else if (canMoveLeft()) {
                        moveState = 1;
                        direction = 3;
                        targetX = posX - 16;
                        targetY = posY;
                    } else if (canMoveRight()) {
                        moveState = 1;
                        direction = 2;
                        targetX = posX + 16;
                        targetY = posY;
                    }
                    break;
                // Heading right: turning up or down wins over continuing right, so at a junction
                // the walker leaves the row.
                case 2:
                    if (canMoveUp()) {
                        moveState = 1;
                        direction = 1;
                        targetX = posX;
                        targetY = posY - 16;
                    } else if (canMoveDown()) {
                        moveState = 1;
                        direction = 0;
                        targetX = posX;
                        targetY = posY + 16;
                    } else if (canMoveRight()) {
                        moveState = 1;
                        direction = 2;
                        targetX = posX + 16;
                        targetY = posY;
                    }
                    break;
                case 3:
                    if (canMoveUp()) {
                        moveState = 1;
                        direction = 1;
                        targetX = posX;
                        targetY = posY - 16;
                    } else if (canMoveDown()) {
                        moveState = 1;
                        direction = 0;
                        targetX = posX;
                        targetY = posY + 16;
                    } else if (canMoveLeft()) {
                        moveState = 1;
                        direction = 3;
                        targetX = posX - 16;
                        targetY = posY;
                    }
                    break;
            }
        } else if (moveState == 1) {
            // Only one axis moves per tick, X before Y; a step changes just one axis, so the other
            // branches are idle. A 16-pixel step takes six ticks, and the clamp removes the
            // overshoot: posX 32 toward 48 goes 35, 38, 41, 44, 47, then 50 set back to 48.
            if (posX < targetX) {
                posX += 3;
                if (posX >= targetX) {
                    posX = targetX;
                    moveState = 0;
                }
            } else if (posX > targetX) {
                posX -= 3;
                if (posX <= targetX) {
                    posX = targetX;
                    moveState = 0;
                }
            } else if (posY < targetY) {
                posY += 3;
                if (posY >= targetY) {
                    posY = targetY;
                    moveState = 0;
                }
            } else if (posY > targetY) {
                posY -= 3;
                if (posY <= targetY) {
                    posY = targetY;
                    moveState = 0;
                }
            }
        }
    }

    /**
     * One tick of the human's turn. States that wait for input act only when a key flag on game is
     * set and clear that flag first, so one press acts once. Any dialog raised here freezes the
     * state until OK.
     */
    public void updateHuman() {
        // While a dialog is up nothing else runs. The OK that closes it is consumed, so the same
        // press cannot also confirm the next prompt.
        if (messagePending) {
            if (game.okPressed) {
                game.okPressed = false;
                messagePending = false;
                game.dialogOptions[0] = "";
                game.dialogOptions[1] = "";
                game.dialogOptions[2] = "";
            }
        } else {
            switch (state) {
                case 0:
                    if (game.okPressed) {
                        game.okPressed = false;
                        // nextInt() % 6 lies in -5..5, so abs gives 0..5 and the roll is 1..6; for
                        // example -13 % 6 = -1 gives 2 steps. State 7 pauses before walking.
                        stepsLeft = Math.abs(game.random.nextInt() % 6) + 1;
                        state = 7;
                    } else if (game.upPressed) {
                        game.upPressed = false;
                        // Up opens the card picker on a held card. With none held it does nothing.
                        for (int i = 0; i < cardCounts.length; i++) {
                            if (cardCounts[i] > 0) {
                                // The loop does not stop at the first match, so the highest held
                                // index ends up selected; with cards 2 and 7 held the picker opens
                                // on 7.
                                selectedCard = i;
                                state = 8;
                            }
                        }
                    }
                    break;
                case 4:
                    // Each tile costs one tick to choose plus six to slide, and stepsLeft drops
                    // when moveState is back at 0. A blocked choice also leaves it at 0, so it
                    // still costs a step. For a roll of 2, tiles finish on ticks 7 and 14 and tick
                    // 15 switches to state 5, where the same test takes stepsLeft to -1.
                    if (stepsLeft == 0) {
                        state = 5;
                        moveState = 0;
                    } else {
                        moveTowardTarget();
                    }
                    if (moveState == 0) {
                        stepsLeft--;
                    }
                    break;
                case 5: // 触发格子事件
                    // findHouseAt gives the house under the player, or null, which sends the
                    // landing to the tile event path further down. ownerId is 0 for unowned and
                    // playerId + 1 for an owner.
                    House house = game.findHouseAt(this);
                    if (house != null) {
                        if (house.ownerId == playerId + 1) {
                            // Set again on every tick the prompt waits, not once.
                            housePrompt = 1;
                            // Left and right both flip yesSelected, a yes/no toggle. OK
                            // confirms. Star is only read on the player's own house, and there it
                            // ends the turn.
                            if (game.leftPressed) {
                                game.leftPressed = false;
                                yesSelected = !yesSelected;
                            } else if (game.rightPressed) {
                                game.rightPressed = false;
                                yesSelected = !yesSelected;
                            } else if (game.okPressed) {
                                game.okPressed = false;
                                // Price to buy or upgrade is 500 + landPrices[typeId] * (level + 1).
                                // With landPrices 1000, a level-0 house costs 1500 and a level-2 house
                                // costs 3500. Money must be strictly greater, so having exactly
                                // the price is not enough. A level-4 house is not charged. With
                                // "no" selected, OK ends the turn and leaves the house as it is.
                                if (!yesSelected) {
                                    state = 6;
                                    moveState = 0;
                                } else if (money > 500 + game.landPrices[house.typeId] * (house.level + 1)) {
                                    // The charge uses the level before the increment. At level 4
                                    // the money test can still pass, but nothing is charged and
                                    // the level is kept.
                                    if (house.level < 4) {
                                        money -= 500 + game.landPrices[house.typeId] * (house.level + 1);
                                        house.level++;
                                    }
                                    state = 6;
                                    moveState = 0;
                                    message = game.getPlayerName(playerId) + "升级房屋花费：" + (500 + game.landPrices[house.typeId] * (house.level + 1));
                                } else {
                                    state = 6;
                                    moveState = 0;
                                    message = game.getPlayerName(playerId) + "没钱升级";
                                }
                            } else if (game.starPressed) {
                                game.starPressed = false;
                                state = 6;
                                moveState = 0;
                                message = game.getPlayerName(playerId) + "用户取消购买";
                            }
                        } else if (house.ownerId == 0) {
                            // Unowned house: the same yes/no toggle; buying is priced like an
                            // upgrade at the house's current level.
                            housePrompt = 2;
                            if (game.leftPressed) {
                                game.leftPressed = false;
                                yesSelected = !yesSelected;
                            } else if (game.rightPressed) {
                                game.rightPressed = false;
                                yesSelected = !yesSelected;
                            } else if (game.okPressed) {
                                game.okPressed = false;
                                // With "no" selected, OK ends the turn and leaves the house
                                // unowned.
                                if (yesSelected) {
                                    // Buying keeps the level and makes this player the owner. With
                                    // landPrices 1000 at level 0 the price is 1500, and money must
                                    // be above it.
                                    if (money > 500 + game.landPrices[house.typeId] * (house.level + 1)) {
                                        money -= 500 + game.landPrices[house.typeId] * (house.level + 1);
                                        house.ownerId = playerId + 1;
                                        state = 6;
                                        moveState = 0;
                                        message = game.getPlayerName(playerId) + "买地花费:" + (500 + game.landPrices[house.typeId] * (house.level + 1));
                                    } else {
                                        state = 6;
                                        moveState = 0;
                                        message = game.getPlayerName(playerId) + "没钱买地";
                                    }
                                } else {
                                    state = 6;
                                    moveState = 0;
                                }
                            }
                        } else {
                            // Rent for a level-0 house is landPrices[typeId] + 250. If the house has
                            // levels, every house of the same typeId with the same owner and a
                            // nonzero level adds level * landPrices + 500. The landed house counts
                            // itself. Example with landPrices 1000 and levels 1 and 2: 1500 + 2500 =
                            // 4000.
                            payment = 0;
                            if (house.level == 0) {
                                payment = game.landPrices[house.typeId] + 250;
                            } else {
                                System.out.println("payMoney = " + payment);
                                // Every house is scanned, the landed one included, and each one
                                // that adds to the rent is marked with status 11.
                                for (int i = 0; i < game.houses.length; i++) {
                                    if ((game.houses[i].typeId == house.typeId) && (game.houses[i].level != 0) && (game.houses[i].ownerId == house.ownerId)) {
                                        payment += game.houses[i].level * game.landPrices[house.typeId] + 500;
                                        System.out.println("payMoney1 = " + payment);
                                        game.houses[i].status = 11;
                                    }
                                }
                            }
                            // The landed house is marked with status 11 even when it is level 0.
                            house.status = 11;
                            if (!messagePending) {
                                // A sick (state 9) or jailed (state 10) owner collects nothing:
                                // payment is zeroed before the transfer below, so the same
                                // transfer code moves 0.
                                if (game.walkers[house.ownerId - 1].state == 9) {
                                    payment = 0;
                                    game.dialogOptions[0] = game.getPlayerName(house.ownerId - 1) + "病了，太幸运啦！";
                                    game.dialogOptions[1] = "";
                                    game.dialogOptions[2] = game.getPlayerName(playerId) + "免费通过";
                                    messagePending = true;
                                } else if (game.walkers[house.ownerId - 1].state == 10) {
                                    payment = 0;
                                    game.dialogOptions[0] = game.getPlayerName(house.ownerId - 1) + "在坐牢，太幸运啦！";
                                    game.dialogOptions[1] = "";
                                    game.dialogOptions[2] = game.getPlayerName(playerId) + "免费通过";
                                    messagePending = true;
                                } else {
                                    game.dialogOptions[0] = "付给 " + game.getPlayerName(house.ownerId - 1);
                                    game.dialogOptions[1] = "";
                                    game.dialogOptions[2] = payment + " 两";
                                    messagePending = true;
                                }
                            }

                            // Moves payment from this player to walkers[ownerId - 1]. The balance
                            // is not tested and may go below zero. The owner's balance is printed
                            // before and after as a console trace.
                            money -= payment;
                            System.out.println("Player money = " + game.walkers[house.ownerId - 1].money);
                            game.walkers[house.ownerId - 1].money += payment;
                            System.out.println("Pay = " + payment);
                            System.out.println("Player money = " + game.walkers[house.ownerId - 1].money);
                            // Drops any OK already flagged this tick, so the rent dialog just
                            // raised needs a fresh press.
                            game.okPressed = false;
                            state = 6;
                            moveState = 0;
                            message = game.getPlayerName(playerId) + "付给" + game.getPlayerName(house.ownerId - 1) + payment + "元";
                            // Zeroed only after the message has used it.
                            payment = 0;
                        }
                    } else {
                        // getTileEvent classifies a tile without a house: 1 chance, 3 card, 4
                        // transfer prompt; 2 and any other value only log.
                        switch (game.getTileEvent(this)) {
                            case 1:
                                System.out.println("chance!");
                                // Math.abs(nextInt()) % 12 picks one of 12 outcomes with
                                // near-equal odds. For Integer.MIN_VALUE, Math.abs stays negative,
                                // the remainder is -8 and no outcome runs.
                                switch (Math.abs(game.random.nextInt()) % 12) {
                                    case 0:
                                        // Scans the whole map, y outer and x inner, so if several
                                        // tiles hold 57 the last one wins. With none, the player
                                        // stays put and the turn ends below.
                                        for (int y = 0; y < game.map.height; y++) {
                                            for (int x = 0; x < game.map.width; x++) {
                                                if (game.map.tiles[x][y] == 57) {
                                                    posX = x * 16;
                                                    posY = y * 16;
                                                    moveState = 9;
                                                    // Three days: the hospital reminder shows phaseTicks
                                                    // - 1, so its reminders read 2, 1 and 0 before
                                                    // release.
                                                    phaseTicks = 3;
                                                    state = 9;
                                                    // This dialog must be closed with OK before the
                                                    // hospital countdown starts, because messagePending
                                                    // freezes state 9 too.
                                                    game.dialogOptions[0] = "玩我呢吧~~~~~~";
                                                    game.dialogOptions[1] = "";
                                                    game.dialogOptions[2] = game.getPlayerName(playerId) + "住院2天";
                                                    messagePending = true;
                                                }
                                            }
                                        }
                                        break;
                                    case 1:
                                        for (int y = 0; y < game.map.height; y++) {
                                            for (int x = 0; x < game.map.width; x++) {
                                                if (game.map.tiles[x][y] == 65) {
                                                    posX = x * 16;
                                                    posY = y * 16;
                                                    moveState = 10;
                                                    // Four days: the jail reminder shows phaseTicks
                                                    // itself, reading 4, 3, 2 and 1 before release.
                                                    phaseTicks = 4;
                                                    state = 10;
                                                    game.dialogOptions[0] = "别逗了~~~~~~";
                                                    game.dialogOptions[1] = "";
                                                    game.dialogOptions[2] = game.getPlayerName(playerId) + "坐牢4天";
                                                    messagePending = true;
                                                }
                                            }
                                        }
                                        break;
                                    case 2:
                                        // Gains and losses apply straight to money. The three
                                        // losses can take it below zero, which is tested after
                                        // this switch.
                                        money += 2000;
                                        game.dialogOptions[0] = "哈哈！我真是有";
                                        game.dialogOptions[1] = "天赋，又赌赢了！";
                                        game.dialogOptions[2] = game.getPlayerName(playerId) + "金钱+2000";
                                        messagePending = true;
                                        break;
                                    case 3:
                                        money += 1600;
                                        game.dialogOptions[0] = "今儿个运气真是";
                                        game.dialogOptions[1] = "红到家了！";
                                        game.dialogOptions[2] = game.getPlayerName(playerId) + "金钱+1600";
                                        messagePending = true;
                                        break;
                                    case 4:
                                        money += 600;
                                        game.dialogOptions[0] = "今儿个运气真是";
                                        game.dialogOptions[1] = "红到家了！";
                                        game.dialogOptions[2] = game.getPlayerName(playerId) + "金钱+600";
                                        messagePending = true;
                                        break;
                                    case 5:
                                        money += 1000;
                                        game.dialogOptions[0] = "今儿个运气真是";
                                        game.dialogOptions[1] = "红到家了！";
                                        game.dialogOptions[2] = game.getPlayerName(playerId) + "金钱+1000";
                                        messagePending = true;
                                        break;
                                    case 6:
                                        money += 800;
                                        game.dialogOptions[0] = "今儿个运气真是";
                                        game.dialogOptions[1] = "红到家了！";
                                        game.dialogOptions[2] = game.getPlayerName(playerId) + "金钱+800";
                                        messagePending = true;
                                        break;
                                    case 7:
                                        money -= 1200;
                                        game.dialogOptions[0] = "今儿个运气真是";
                                        game.dialogOptions[1] = "背到家了！";
                                        game.dialogOptions[2] = game.getPlayerName(playerId) + "金钱-1200";
                                        messagePending = true;
                                        break;
                                    case 8:
                                        money -= 500;
                                        game.dialogOptions[0] = "今儿个运气真是";
                                        game.dialogOptions[1] = "背到家了！";
                                        game.dialogOptions[2] = game.getPlayerName(playerId) + "金钱-500";
                                        messagePending = true;
                                        break;
                                    case 9:
                                        money -= 300;
                                        game.dialogOptions[0] = "今儿个运气真是";
                                        game.dialogOptions[1] = "背到家了！";
                                        game.dialogOptions[2] = game.getPlayerName(playerId) + "金钱-300";
                                        messagePending = true;
                                        break;
                                    case 10:
                                        int fallingSlot = 0;
                                        // Frame parity picks the variant: even frames cut the
                                        // drawn type's price by 100, odd frames by 150.
                                        if ((game.frame % 2) == 0) {
                                            // Redraws until the result is nonzero, so houses[0] is
                                            // never drawn; houses needs at least two entries for
                                            // this loop to end.
                                            while (fallingSlot == 0) {
                                                fallingSlot = Math.abs(game.random.nextInt()) % game.houses.length;
                                            }
                                            // Marks every house of the drawn type with status 11,
                                            // owned or not.
                                            for (int i = 0; i < game.houses.length; i++) {
                                                if (game.houses[i].typeId == game.houses[fallingSlot].typeId) {
                                                    game.houses[i].status = 11;
                                                }
                                            }
                                            // landPrices is shared per typeId, so the change reprices
                                            // every house of that type for buying, upgrading and
                                            // rent. Nothing here stops it from going to zero or
                                            // below.
                                            game.landPrices[game.houses[fallingSlot].typeId] -= 100;
                                            game.dialogOptions[0] = "房屋闹鬼";
                                            game.dialogOptions[1] = "地价下跌";
                                            game.dialogOptions[2] = "";
                                            messagePending = true;
                                        } else {
                                            while (fallingSlot == 0) {
                                                fallingSlot = Math.abs(game.random.nextInt()) % game.houses.length;
                                            }
                                            for (int i = 0; i < game.houses.length; i++) {
                                                if (game.houses[i].typeId == game.houses[fallingSlot].typeId) {
                                                    game.houses[i].status = 11;
                                                }
                                            }
                                            game.landPrices[game.houses[fallingSlot].typeId] -= 150;

                                            game.dialogOptions[0] = "山洪暴发";
                                            game.dialogOptions[1] = "地价下跌";
                                            game.dialogOptions[2] = "";
                                            messagePending = true;
                                        }
                                        break;
                                    case 11:
                                        int risingSlot = 0;
                                        // Even frames raise the drawn type's price by 200 and odd
                                        // frames by 300; the draw again never picks houses[0].
                                        if ((game.frame % 2) == 0) {
                                            while (risingSlot == 0) {
                                                risingSlot = Math.abs(game.random.nextInt()) % game.houses.length;
                                            }
                                            for (int i = 0; i < game.houses.length; i++) {
                                                if (game.houses[i].typeId == game.houses[risingSlot].typeId) {
                                                    game.houses[i].status = 11;
                                                }
                                            }
                                            game.landPrices[game.houses[risingSlot].typeId] += 200;
                                            game.dialogOptions[0] = "区域开发";
                                            game.dialogOptions[1] = "地价上涨";
                                            game.dialogOptions[2] = "";
                                            messagePending = true;
                                        } else {
                                            while (risingSlot == 0) {
                                                risingSlot = Math.abs(game.random.nextInt()) % game.houses.length;
                                            }
                                            for (int i = 0; i < game.houses.length; i++) {
                                                if (game.houses[i].typeId == game.houses[risingSlot].typeId) {
                                                    game.houses[i].status = 11;
                                                }
                                            }
                                            game.landPrices[game.houses[risingSlot].typeId] += 300;

                                            game.dialogOptions[0] = "经济繁荣";
                                            game.dialogOptions[1] = "地价上涨";
                                            game.dialogOptions[2] = "";
                                            messagePending = true;
                                        }
                                        break;
                                }
                                // A negative balance after a chance outcome resets game.eventState
                                // and game.altMenu. The human's state is not changed here, so
                                // unless the outcome sent the player to state 9 or 10, the turn
                                // still ends below.
                                if (money < 0) {
                                    game.eventState = 0;
                                    game.altMenu = false;
                                }
                                break;
                            case 2:
                                System.out.println(2);
                                break;
                            case 4:
                                System.out.println(4);
                                // State 13 asks whether to pay 400 for a transfer; the check after
                                // this switch keeps it.
                                state = 13;
                                break;
                            case 3:
                                System.out.println("card");
                                // Math.abs(nextInt() % 4) gives 0..3, remapped 0 to 0, 1 to 2, 2
                                // to 7 and 3 to 8, so the human only draws cards 0, 2, 7 and 8,
                                // each with close to equal odds.
                                int card = Math.abs(game.random.nextInt() % 4);
                                switch (card) {
                                    case 1:
                                        card = 2;
                                        break;
                                    case 2:
                                        card = 7;
                                        break;
                                    case 3:
                                        card = 8;
                                        break;
                                }
                                // Given the remap, only the labels for 0, 2, 7 and 8 can show
                                // here.
                                cardCounts[card]++;
                                game.dialogOptions[0] = "得到：";
                                switch (card) {
                                    case 0:
                                        game.dialogOptions[1] = "飞弹卡";
                                        break;
                                    case 1:
                                        game.dialogOptions[1] = "售地卡";
                                        break;
                                    case 2:
                                        game.dialogOptions[1] = "遥控色子";
                                        break;
                                    case 3:
                                        game.dialogOptions[1] = "地雷卡";
                                        break;
                                    case 4:
                                        game.dialogOptions[1] = "换地卡";
                                        break;
                                    case 5:
                                        game.dialogOptions[1] = "怪兽卡";
                                        break;
                                    case 6:
                                        game.dialogOptions[1] = "均富卡";
                                        break;
                                    case 7:
                                        game.dialogOptions[1] = "转向卡";
                                        break;
                                    case 8:
                                        game.dialogOptions[1] = "停留卡";
                                        break;
                                    case 9:
                                        game.dialogOptions[1] = "查税卡";
                                        break;
                                    case 10:
                                        game.dialogOptions[1] = "工匠卡";
                                        break;
                                }
                                game.dialogOptions[2] = "";
                                // The card is added before the dialog shows; closing the dialog is
                                // all that stands between this and the end of the turn.
                                messagePending = true;
                                break;
                            default:
                                System.out.println("default");
                                break;
                        }
                        System.out.println("sp null");
                        // Any tile event ends the turn, except a chance outcome that just sent the
                        // player to state 9 or 10, or a station that sent it to state 13. Those
                        // must keep their state so the held days are counted or the transfer asked.
                        if (state != 9 && state != 10 && state != 13) {
                            state = 6; // 当前回合结束
                            moveState = 0;
                        }
                    }
                    break;
                case 6:
                    // The turn passes only on the first tick, when phaseTicks becomes 1. Seats
                    // wrap from 3 to 0, so four walkers are assumed. The turn's message is logged
                    // once at that point.
                    phaseTicks++;
                    if (phaseTicks == 1) {
                        game.currentPlayer++;
                        if (game.currentPlayer == 4) {
                            game.currentPlayer = 0;
                        }
                        if (message != "") {
                            System.out.println(message);
                        }
                        message = "";
                    }
                    // After 31 ticks the player goes back to state 0 for its next turn, with
                    // phaseTicks at 0 again.
                    if (phaseTicks > 30) {
                        state = 0;
                        moveState = 0;
                        phaseTicks = 0;
                    }
                    // housePrompt is 1 on an own house and 2 on an unowned one, both
                    // set in state 5. It is cleared here every tick of the end phase.
                    housePrompt = 0;
                    break;
                case 7:
                    // An 11-tick pause (phaseTicks 1..11) before walking. yesSelected is reset, so
                    // the next buy prompt defaults to yes.
                    phaseTicks++;
                    if (phaseTicks > 10) {
                        state = 4;
                        moveState = 0;
                        yesSelected = true;
                        phaseTicks = 0;
                    }
                    break;
                case 8:
                    // Left and Right move to the previous or next held card, wrapping over 0..10
                    // and skipping zero counts. The do-while needs at least one held card, which
                    // state 0 checks before entering; with a single card the search wraps back to
                    // it. Example: cards 2 and 7 held, on 2, Left checks 1, 0, 10, 9, 8 and stops
                    // at 7.
                    if (game.leftPressed) {
                        game.leftPressed = false;
                        int newIndex = selectedCard;
                        do {
                            newIndex--;
                            if (newIndex < 0) {
                                newIndex = cardCounts.length - 1;
                            }
                        } while (cardCounts[newIndex] == 0);
                        selectedCard = newIndex;
                    } else if (game.rightPressed) {
                        game.rightPressed = false;
                        int newIndex = selectedCard;
                        do {
                            newIndex++;
                            if (newIndex >= cardCounts.length) {
                                newIndex = 0;
                            }
                        } while (cardCounts[newIndex] == 0);
                        selectedCard = newIndex;
                    } else if (game.okPressed) {
                        game.okPressed = false;
                        // selectedCard always points at a held card here, because the picker only
                        // lands on nonzero counts.
                        switch (selectedCard) {
                            case 0: // 飞弹卡 - 目标房屋降一级
                                // The missile card collects every house that is visible on screen,
                                // has a level above 0 and does not belong to this player. Visible
                                // means its tile position plus the map offset lies between -16 and
                                // the screen size. Slots are appended at targetCount, which the
                                // remote dice and a cancel leave set, so the list is emptied first.
                                targetCount = 0;
                                for (int i = 0; i < game.houses.length; i++) {
                                    House h = game.houses[i];
                                    if ((h.posX + game.map.offsetX > -16) &&
                                            (h.posY + game.map.offsetY > -16) &&
                                            (h.posX + game.map.offsetX < game.screenWidth) &&
                                            (h.posY + game.map.offsetY < game.screenHeight)) {
                                        if (h.level > 0) {
                                            if (h.ownerId != playerId + 1) {
                                                targetXs[targetCount] = h.posX;
                                                targetYs[targetCount] = h.posY;
                                                targetCount++;
                                                System.out.println(targetCount);
                                            }
                                        }
                                    }
                                }
                                System.out.println(targetCount);
                                // State 11 is set first and undone when the list is empty: the
                                // player returns to state 0 with a notice, and the missile is
                                // kept.
                                targetCursor = 0;
                                state = 11;
                                if (targetCount > 0) {
                                } else {
                                    selectedCard = -1;
                                    targetCount = 0;
                                    clearTargets();
                                    state = 0;
                                    game.dialogOptions[0] = "";
                                    game.dialogOptions[1] = "";
                                    game.dialogOptions[2] = "暂无可使用的目标";
                                    messagePending = true;
                                }
                                break;
                            case 1: // 售地卡
                                if (game.findHouseAt(this) != null) {
                                }
                                break;
                            case 2: // 遥控色子 - 6种可移动步数
                                // Six choices, 1 to 6 steps, picked in state 11. The card is spent
                                // only on confirm.
                                targetCount = 6;
                                targetCursor = 0;
                                state = 11;
                                break;
                            case 7: // 转向卡
                                // Reverses the heading, down with up and right with left.
                                // moveTowardTarget never picks the reverse of the heading, so this
                                // lets the next walk go the other way. The card is spent at once
                                // and the player goes back to state 0 to roll.
                                if (direction == 3) {
                                    direction = 2;
                                } else if (direction == 2) {
                                    direction = 3;
                                } else if (direction == 1) {
                                    direction = 0;
                                } else if (direction == 0) {
                                    direction = 1;
                                }
                                state = 0;
                                cardCounts[7]--;
                                break;
                            case 8: // 停留卡
                                // With no steps, the pause in state 7 leads to state 4, which at
                                // once hands over to state 5, so the tile under the player is
                                // handled again without moving.
                                stepsLeft = 0;
                                state = 7;
                                cardCounts[8]--;
                                break;
                        }
                    } else if (game.starPressed) {
                        // Star leaves the picker without spending a card.
                        game.starPressed = false;
                        state = 0;
                        moveState = 0;
                    }
                    break;
                case 9: // 住院
                    // phaseTicks counts days left. At 0 the player is placed on the last tile
                    // holding 43 and can roll again. Otherwise updates alternate: with dayTicks at
                    // 1 the days left are shown and OK is awaited, and with dayTicks at 2 the turn
                    // passes and one day comes off.
                    if (phaseTicks == 0) {
                        game.dialogOptions[0] = "出院拉！";
                        game.dialogOptions[1] = "";
                        game.dialogOptions[2] = "";
                        messagePending = true;
                        for (int y = 0; y < game.map.height; y++) {
                            for (int x = 0; x < game.map.width; x++) {
                                if (game.map.tiles[x][y] == 43) {
                                    posX = x * 16;
                                    posY = y * 16;
                                    state = 0;
                                    moveState = 0;
                                }
                            }
                        }
                    } else {
                        // Passing here moves currentPlayer without going through state 6, so the
                        // player stays in state 9 and its phaseTicks keep counting days.
                        dayTicks++;
                        if (dayTicks > 1) {
                            dayTicks = 0;
                            game.currentPlayer++;
                            phaseTicks--;
                            if (game.currentPlayer == 4) {
                                game.currentPlayer = 0;
                            }
                        } else {
                            game.dialogOptions[0] = "离出院还剩";
                            game.dialogOptions[1] = "";
                            game.dialogOptions[2] = (phaseTicks - 1) + " 天";
                            messagePending = true;
                        }
                    }
                    break;
                case 10: // 入狱
                    // Same countdown as the hospital, with release onto the last tile holding 52.
                    if (phaseTicks == 0) {
                        game.dialogOptions[0] = "出狱拉！";
                        game.dialogOptions[1] = "";
                        game.dialogOptions[2] = "";
                        messagePending = true;
                        for (int y = 0; y < game.map.height; y++) {
                            for (int x = 0; x < game.map.width; x++) {
                                if (game.map.tiles[x][y] == 52) {
                                    posX = x * 16;
                                    posY = y * 16;
                                    state = 0;
                                    moveState = 0;
                                }
                            }
                        }
                    } else {
                        dayTicks++;
                        if (dayTicks > 1) {
                            dayTicks = 0;
                            System.out.println(phaseTicks + " day");
                            game.currentPlayer++;
                            phaseTicks--;
                            if (game.currentPlayer == 4) {
                                game.currentPlayer = 0;
                            }
                        } else {
                            game.dialogOptions[0] = "离出狱还剩";
                            game.dialogOptions[1] = "";
                            game.dialogOptions[2] = phaseTicks + " 天";
                            messagePending = true;
                        }
                    }
                    break;
                case 11: // 筛选目标
                    // The cursor wraps over 0..targetCount - 1; with 3 targets, Left from 0 goes
                    // to 2 and Right from 2 goes to 0.
                    if (game.leftPressed) {
                        game.leftPressed = false;
                        targetCursor--;
                        if (targetCursor < 0) {
                            targetCursor = targetCount - 1;
                        }
                        System.out.println(targetCursor);
                    } else if (game.rightPressed) {
                        game.rightPressed = false;
                        targetCursor++;
                        if (targetCursor >= targetCount) {
                            targetCursor = 0;
                        }
                        System.out.println(targetCursor);
                    } else if (game.okPressed) {
                        game.okPressed = false;
                        switch (selectedCard) {
                            case 0:
                                // The missile waits 40 ticks in state 12 before it lands; the card
                                // is still held until then.
                                subState = 0;
                                waitTimer = 40;
                                state = 12;
                                break;
                            case 2:
                                // Cursor 0..5 maps to 1..6 steps, so cursor 3 walks 4 tiles.
                                stepsLeft = targetCursor + 1;
                                state = 7;
                                cardCounts[2]--;
                                break;
                        }
                    } else if (game.starPressed) {
                        // Star returns to state 0 without spending the chosen card.
                        game.starPressed = false;
                        state = 0;
                        moveState = 0;
                    }
                    break;
                case 12: // 执行卡牌
                    switch (subState) {
                        case 0:
                            // Counts down from 40 and fires when it goes below 0, so the effect
                            // lands on the 41st tick.
                            waitTimer--;
                            if (waitTimer < 0) {
                                // Finds the house again by its stored pixel position, lowers its
                                // level by one and spends one missile. If no house matches, the
                                // card is kept and the player goes back to state 0.
                                House h = findPropertyAt(targetXs[targetCursor], targetYs[targetCursor]);
                                if (h != null) {
                                    h.level--;
                                    System.out.println(h.level + " level");
                                    selectedCard = -1;
                                    targetCount = 0;
                                    clearTargets();
                                    state = 0;
                                    cardCounts[0]--;
                                } else {
                                    state = 0;
                                    System.out.println("Players state actions");
                                }
                            }
                            break;
                    }
                    break;
                case 13: // 付400传送到对应地点
                    // Left and right flip yesSelected as a yes/no toggle. Yes costs 400, even if the
                    // balance goes negative.
                    if (game.leftPressed) {
                        game.leftPressed = false;
                        yesSelected = !yesSelected;
                    } else if (game.rightPressed) {
                        game.rightPressed = false;
                        yesSelected = !yesSelected;
                    } else if (game.okPressed) {
                        game.okPressed = false;
                        if (yesSelected) {
                            // With 47 or 48 under the player it moves to the last tile holding 54,
                            // and with 54 it moves to the last tile holding 47. The heading is
                            // then reversed, as the turn card does.
                            money -= 400;
                            switch (getMapIndex(posX, posY)) {
                                case 48:
                                case 47:
                                    for (int y = 0; y < game.map.height; y++) {
                                        for (int x = 0; x < game.map.width; x++) {
                                            if (game.map.tiles[x][y] == 54) {
                                                posX = x * 16;
                                                posY = y * 16;
                                                state = 6;
                                                moveState = 0;
                                            }
                                        }
                                    }
                                    break;
                                case 54:
                                    for (int y = 0; y < game.map.height; y++) {
                                        for (int x = 0; x < game.map.width; x++) {
                                            if (game.map.tiles[x][y] == 47) {
                                                posX = x * 16;
                                                posY = y * 16;
                                                state = 6;
                                                moveState = 0;
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    System.out.println("fuck getMapIndex" + getMapIndex(posX, posY));
                                    break;
                            }
                            if (direction == 3) {
                                direction = 2;
                            } else if (direction == 2) {
                                direction = 3;
                            } else if (direction == 1) {
                                direction = 0;
                            } else if (direction == 0) {
                                direction = 1;
                            }
                        } else {
                            // Declining ends the turn with no charge.
                            state = 6;
                            moveState = 0;
                        }
                    }
            }
        }
    }

    /**
     * One tick of a bot's turn, using the same states as updateHuman but without the card states,
     * with every prompt answered automatically. Its dialogs still close only on game.okPressed, so
     * an OK press is needed to move a bot on.
     */
    public void updateBot() {
        if (messagePending) {
            if (game.okPressed) {
                game.okPressed = false;
                messagePending = false;
                game.dialogOptions[0] = "";
                game.dialogOptions[1] = "";
                game.dialogOptions[2] = "";
            }
        } else {
            switch (state) {
                case 0:
                    // Rolls 1..6 without waiting for a key, then pauses in state 7.
                    if (game.random.nextInt() % 2 == 0) {
                        stepsLeft = Math.abs(game.random.nextInt() % 6) + 1;
                        state = 7;
                    } else {
                        stepsLeft = Math.abs(game.random.nextInt() % 6) + 1;
                        state = 7;
                    }
                    break;
                case 3: // lose
                    // Returns every house this bot owns to unowned, then passes the turn. State 3
                    // is not left here, so each later update repeats both steps.
                    for (int i = 0; i < game.houses.length; i++) {
                        if (game.houses[i].ownerId == playerId + 1) {
                            game.houses[i].ownerId = 0;
                        }
                    }
                    game.currentPlayer++;
                    if (game.currentPlayer == 4) {
                        game.currentPlayer = 0;
                    }
                    break;
                case 4:
                    // Same step counting as the human: seven ticks per tile, reaching state 5 with
                    // stepsLeft at -1.
                    if (stepsLeft == 0) {
                        state = 5;
                        moveState = 0;
                    } else {
                        moveTowardTarget();
                    }
                    if (moveState == 0) {
                        stepsLeft--;
                    }
                    break;
                case 5: // Trigger the event of the tile reached.
                    House house = game.findHouseAt(this);
                    if (house != null) {
                        if (house.ownerId == playerId + 1) {
                            // Same price rule as for the human, 500 + landPrices * (level + 1),
                            // charged without any prompt. A level-4 house is not charged.
                            if (money > 500 + game.landPrices[house.typeId] * (house.level + 1)) {
                                if (house.level < 4) {
                                    money -= 500 + game.landPrices[house.typeId] * (house.level + 1);
                                    house.level++;
                                }
                                state = 6;
                                moveState = 0;
                                message = game.getPlayerName(playerId) + "升级房屋花费：" + (500 + game.landPrices[house.typeId] * (house.level + 1));
                            } else {
                                state = 6;
                                moveState = 0;
                                message = game.getPlayerName(playerId) + "没钱升级";
                            }
                        } else if (house.ownerId == 0) {
                            // Buys any unowned house whose price money strictly exceeds, with no
                            // prompt.
                            if (money > 500 + game.landPrices[house.typeId] * (house.level + 1)) {
                                money -= 500 + game.landPrices[house.typeId] * (house.level + 1);
                                house.ownerId = playerId + 1;
                                state = 6;
                                moveState = 0;
                                message = game.getPlayerName(playerId) + "买地花费:" + (500 + game.landPrices[house.typeId] * (house.level + 1));
                            } else {
                                state = 6;
                                moveState = 0;
                                message = game.getPlayerName(playerId) + "没钱买地";
                            }
                        } else {
                            // Rent is computed and paid as in updateHuman, but the dialog is
                            // raised without checking messagePending and no OK press is cleared.
                            payment = 0;
                            if (house.level == 0) {
                                payment = game.landPrices[house.typeId] + 250;
                            } else {
                                for (int i = 0; i < game.houses.length; i++) {
                                    if ((game.houses[i].typeId == house.typeId) && (game.houses[i].level != 0) && (game.houses[i].ownerId == house.ownerId)) {
                                        payment += game.houses[i].level * game.landPrices[house.typeId] + 500;
                                        game.houses[i].status = 11;
                                    }
                                }
                            }
                            house.status = 11;
                            // A sick or jailed owner collects nothing, the same rule as for the
                            // human.
                            if (game.walkers[house.ownerId - 1].state == 9) {
                                payment = 0;
                                game.dialogOptions[0] = game.getPlayerName(house.ownerId - 1) + "病了，太幸运啦！";
                                game.dialogOptions[1] = "";
                                game.dialogOptions[2] = game.getPlayerName(playerId) + "免费通过";
                                messagePending = true;
                            } else if (game.walkers[house.ownerId - 1].state == 10) {
                                payment = 0;
                                game.dialogOptions[0] = game.getPlayerName(house.ownerId - 1) + "在坐牢，太幸运啦！";
                                game.dialogOptions[1] = "";
                                game.dialogOptions[2] = game.getPlayerName(playerId) + "免费通过";
                                messagePending = true;
                            } else {
                                game.dialogOptions[0] = "付给 " + game.getPlayerName(house.ownerId - 1);
                                game.dialogOptions[1] = "";
                                game.dialogOptions[2] = payment + " 两";
                                messagePending = true;
                            }

                            // The bot's balance is not tested here either and may go below zero.
                            money -= payment;
                            System.out.println("Player money = " + game.walkers[house.ownerId - 1].money);
                            game.walkers[house.ownerId - 1].money += payment;
                            System.out.println("Pay = " + payment);
                            System.out.println("Player money = " + game.walkers[house.ownerId - 1].money);
                            state = 6;
                            moveState = 0;
                            message = game.getPlayerName(playerId) + "付给" + game.getPlayerName(house.ownerId - 1) + payment + "元";
                            payment = 0;
                        }
                    } else {
                        switch (game.getTileEvent(this)) {
                            case 1:
                                // Same 12 outcomes as the human's chance draw, picked the same
                                // way.
                                switch (Math.abs(game.random.nextInt()) % 12) {
                                    case 0:
                                        // The last tile holding 57 in scan order wins; with none,
                                        // the bot stays put and its turn ends.
                                        for (int y = 0; y < game.map.height; y++) {
                                            for (int x = 0; x < game.map.width; x++) {
                                                if (game.map.tiles[x][y] == 57) {
                                                    posX = x * 16;
                                                    posY = y * 16;
                                                    moveState = 9;
                                                    // Two days: the bot's reminder shows phaseTicks
                                                    // itself, reading 2 then 1 before release.
                                                    phaseTicks = 2;
                                                    state = 9;
                                                    game.dialogOptions[0] = "玩我呢吧~~~~~~";
                                                    game.dialogOptions[1] = "";
                                                    game.dialogOptions[2] = game.getPlayerName(playerId) + "住院2天";
                                                    messagePending = true;
                                                }
                                            }
                                        }
                                        break;
                                    case 1:
                                        for (int y = 0; y < game.map.height; y++) {
                                            for (int x = 0; x < game.map.width; x++) {
                                                if (game.map.tiles[x][y] == 65) {
                                                    posX = x * 16;
                                                    posY = y * 16;
                                                    moveState = 10;
                                                    // Four jail days, reminders reading 4, 3, 2 and 1.
                                                    phaseTicks = 4;
                                                    state = 10;
                                                    game.dialogOptions[0] = "别逗了~~~~~~";
                                                    game.dialogOptions[1] = "";
                                                    game.dialogOptions[2] = game.getPlayerName(playerId) + "坐牢4天";
                                                    messagePending = true;
                                                }
                                            }
                                        }
                                        break;
                                    case 2:
                                        // Same money changes as the human's outcomes; the negative
                                        // test follows the switch.
                                        money += 2000;
                                        game.dialogOptions[0] = "哈哈！我真是有";
                                        game.dialogOptions[1] = "天赋，又赌赢了！";
                                        game.dialogOptions[2] = game.getPlayerName(playerId) + "金钱+2000";
                                        messagePending = true;
                                        break;
                                    case 3:
                                        money += 1600;
                                        game.dialogOptions[0] = "今儿个运气真是";
                                        game.dialogOptions[1] = "红到家了！";
                                        game.dialogOptions[2] = game.getPlayerName(playerId) + "金钱+1600";
                                        messagePending = true;
                                        break;
                                    case 4:
                                        money += 600;
                                        game.dialogOptions[0] = "今儿个运气真是";
                                        game.dialogOptions[1] = "红到家了！";
                                        game.dialogOptions[2] = game.getPlayerName(playerId) + "金钱+600";
                                        messagePending = true;
                                        break;
                                    case 5:
                                        money += 1000;
                                        game.dialogOptions[0] = "今儿个运气真是";
                                        game.dialogOptions[1] = "红到家了！";
                                        game.dialogOptions[2] = game.getPlayerName(playerId) + "金钱+1000";
                                        messagePending = true;
                                        break;
                                    case 6:
                                        money += 800;
                                        game.dialogOptions[0] = "今儿个运气真是";
                                        game.dialogOptions[1] = "红到家了！";
                                        game.dialogOptions[2] = game.getPlayerName(playerId) + "金钱+800";
                                        messagePending = true;
                                        break;
                                    case 7:
                                        money -= 1200;
                                        game.dialogOptions[0] = "今儿个运气真是";
                                        game.dialogOptions[1] = "背到家了！";
                                        game.dialogOptions[2] = game.getPlayerName(playerId) + "金钱-1200";
                                        messagePending = true;
                                        break;
                                    case 8:
                                        money -= 500;
                                        game.dialogOptions[0] = "今儿个运气真是";
                                        game.dialogOptions[1] = "背到家了！";
                                        game.dialogOptions[2] = game.getPlayerName(playerId) + "金钱-500";
                                        messagePending = true;
                                        break;
                                    case 9:
                                        money -= 300;
                                        game.dialogOptions[0] = "今儿个运气真是";
                                        game.dialogOptions[1] = "背到家了！";
                                        game.dialogOptions[2] = game.getPlayerName(playerId) + "金钱-300";
                                        messagePending = true;
                                        break;
                                    case 10:
                                        int fallingSlot = 0;
                                        // Same land price changes as the human's, with even and
                                        // odd frames choosing the size.
                                        if ((game.frame % 2) == 0) {
                                            while (fallingSlot == 0) {
                                                fallingSlot = Math.abs(game.random.nextInt()) % game.houses.length;
                                            }
                                            for (int i = 0; i < game.houses.length; i++) {
                                                if (game.houses[i].typeId == game.houses[fallingSlot].typeId) {
                                                    game.houses[i].status = 11;
                                                }
                                            }
                                            game.landPrices[game.houses[fallingSlot].typeId] -= 100;
                                            game.dialogOptions[0] = "房屋闹鬼";
                                            game.dialogOptions[1] = "地价下跌";
                                            // Unlike the human's version, the third line names the
                                            // affected street through getStreetName.
                                            game.dialogOptions[2] = game.getStreetName(game.houses[fallingSlot].typeId) + "地价下跌";
                                            messagePending = true;
                                        } else {
                                            while (fallingSlot == 0) {
                                                fallingSlot = Math.abs(game.random.nextInt()) % game.houses.length;
                                            }
                                            for (int i = 0; i < game.houses.length; i++) {
                                                if (game.houses[i].typeId == game.houses[fallingSlot].typeId) {
                                                    game.houses[i].status = 11;
                                                }
                                            }
                                            game.landPrices[game.houses[fallingSlot].typeId] -= 150;

                                            game.dialogOptions[0] = "山洪暴发";
                                            game.dialogOptions[1] = "地价下跌";
                                            game.dialogOptions[2] = game.getStreetName(game.houses[fallingSlot].typeId) + "地价下跌";
                                            messagePending = true;
                                        }
                                        break;
                                    case 11:
                                        int risingSlot = 0;
                                        // Same rise as the human's: 200 on even frames, 300 on
                                        // odd, never drawing houses[0].
                                        if ((game.frame % 2) == 0) {
                                            while (risingSlot == 0) {
                                                risingSlot = Math.abs(game.random.nextInt()) % game.houses.length;
                                            }
                                            for (int i = 0; i < game.houses.length; i++) {
                                                if (game.houses[i].typeId == game.houses[risingSlot].typeId) {
                                                    game.houses[i].status = 11;
                                                }
                                            }
                                            game.landPrices[game.houses[risingSlot].typeId] += 200;
                                            game.dialogOptions[0] = "区域开发";
                                            game.dialogOptions[1] = "地价上涨";
                                            game.dialogOptions[2] = game.getStreetName(game.houses[risingSlot].typeId) + "地价上涨";
                                            messagePending = true;
                                        } else {
                                            while (risingSlot == 0) {
                                                risingSlot = Math.abs(game.random.nextInt()) % game.houses.length;
                                            }
                                            for (int i = 0; i < game.houses.length; i++) {
                                                if (game.houses[i].typeId == game.houses[risingSlot].typeId) {
                                                    game.houses[i].status = 11;
                                                }
                                            }
                                            game.landPrices[game.houses[risingSlot].typeId] += 300;

                                            game.dialogOptions[0] = "经济繁荣";
                                            game.dialogOptions[1] = "地价上涨";
                                            game.dialogOptions[2] = game.getStreetName(game.houses[risingSlot].typeId) + "地价上涨";
                                            messagePending = true;
                                        }
                                        break;
                                }
                                // A negative balance after chance sets state 3 here, which the
                                // end-of-event step below keeps.
                                if (money < 0) {
                                    state = 3;
                                }
                                break;
                            case 2:
                                System.out.println(2);
                                break;
                            case 4:
                                System.out.println(4);
                                state = 13;
                                break;
                            case 3:
                                System.out.println("card");
                                // Math.abs(nextInt() % 11) draws any of the 11 indexes 0..10, not
                                // only the human's four.
                                int card = Math.abs(game.random.nextInt() % cardCounts.length);
                                cardCounts[card]++;
                                game.dialogOptions[0] = "得到：";
                                switch (card) {
                                    case 0:
                                        game.dialogOptions[1] = "飞弹卡";
                                        break;
                                    case 1:
                                        game.dialogOptions[1] = "售地卡";
                                        break;
                                    case 2:
                                        game.dialogOptions[1] = "遥控色子";
                                        break;
                                    case 3:
                                        game.dialogOptions[1] = "地雷卡";
                                        break;
                                    case 4:
                                        game.dialogOptions[1] = "炸弹卡";
                                        break;
                                    case 5:
                                        game.dialogOptions[1] = "换地卡";
                                        break;
                                    case 6:
                                        game.dialogOptions[1] = "怪兽卡";
                                        break;
                                    case 7:
                                        game.dialogOptions[1] = "均富卡";
                                        break;
                                    case 8:
                                        game.dialogOptions[1] = "转向卡";
                                        break;
                                    case 9:
                                        game.dialogOptions[1] = "停留卡";
                                        break;
                                    case 10:
                                        game.dialogOptions[1] = "查税卡";
                                        break;
                                    case 11:
                                        game.dialogOptions[1] = "工匠卡";
                                        break;
                                }
                                game.dialogOptions[2] = "";
                                // The bot keeps the card; updateBot has no state that spends one.
                                messagePending = true;
                                break;
                            default:
                                System.out.println("default");
                                break;
                        }
                        // Ends the bot's turn unless a chance outcome just sent it to state 3, 9
                        // or 10, or a station to state 13.
                        if (state != 3 && state != 9 && state != 10 && state != 13) {
                            state = 6; // 当前回合结束
                            moveState = 0;
                        }
                    }
                    break;
                case 6:
                    // Same end phase as the human: the turn passes on tick 1 and the bot is back
                    // in state 0 after 31 ticks; housePrompt is not touched.
                    phaseTicks++;
                    if (phaseTicks == 1) {
                        game.currentPlayer++;
                        if (game.currentPlayer == 4) {
                            game.currentPlayer = 0;
                        }
                        if (message != "") {
                            System.out.println(message);
                        }
                        message = "";
                    }
                    if (phaseTicks > 30) {
                        state = 0;
                        moveState = 0;
                        phaseTicks = 0;
                    }
                    break;
                case 7:
                    // Same 11-tick pause as the human, without resetting yesSelected.
                    phaseTicks++;
                    if (phaseTicks > 10) {
                        state = 4;
                        moveState = 0;
                        phaseTicks = 0;
                    }
                    break;
                case 9: // 住院
                    // Same hospital countdown as the human, releasing onto the last tile holding
                    // 43.
                    if (phaseTicks == 0) {
                        game.dialogOptions[0] = "出院拉！";
                        game.dialogOptions[1] = "";
                        game.dialogOptions[2] = "";
                        messagePending = true;
                        for (int y = 0; y < game.map.height; y++) {
                            for (int x = 0; x < game.map.width; x++) {
                                if (game.map.tiles[x][y] == 43) {
                                    posX = x * 16;
                                    posY = y * 16;
                                    state = 0;
                                    moveState = 0;
                                }
                            }
                        }
                    } else {
                        dayTicks++;
                        // Passing here skips state 6, so the bot keeps state 9 while days come
                        // off.
                        if (dayTicks > 1) {
                            dayTicks = 0;
                            game.currentPlayer++;
                            phaseTicks--;
                            if (game.currentPlayer == 4) {
                                game.currentPlayer = 0;
                            }
                        } else {
                            game.dialogOptions[0] = "离出院还剩";
                            game.dialogOptions[1] = "";
                            game.dialogOptions[2] = phaseTicks + " 天";
                            messagePending = true;
                        }
                    }
                    break;
                case 10: // 入狱
                    // Same jail countdown and release tile as the human.
                    if (phaseTicks == 0) {
                        game.dialogOptions[0] = "出狱拉！";
                        game.dialogOptions[1] = "";
                        game.dialogOptions[2] = "";
                        messagePending = true;
                        for (int y = 0; y < game.map.height; y++) {
                            for (int x = 0; x < game.map.width; x++) {
                                if (game.map.tiles[x][y] == 52) {
                                    posX = x * 16;
                                    posY = y * 16;
                                    state = 0;
                                    moveState = 0;
                                }
                            }
                        }
                    } else {
                        dayTicks++;
                        if (dayTicks > 1) {
                            dayTicks = 0;
                            System.out.println(phaseTicks + " day");
                            game.currentPlayer++;
                            phaseTicks--;
                            if (game.currentPlayer == 4) {
                                game.currentPlayer = 0;
                            }
                        } else {
                            game.dialogOptions[0] = "离出狱还剩";
                            game.dialogOptions[1] = "";
                            game.dialogOptions[2] = phaseTicks + " 天";
                            messagePending = true;
                        }
                    }
                    break;
                case 13: // 付400传送到对应地点
                    // nextInt() % 2 is 0 only for even values (odd negatives give -1), so the bot
                    // pays and travels about half the time; otherwise its turn just ends.
                    if (game.random.nextInt() % 2 == 0) {
                        money -= 400;
                        // Destinations and the heading flip match the human's state 13.
                        switch (getMapIndex(posX, posY)) {
                            case 48:
                            case 47:
                                for (int y = 0; y < game.map.height; y++) {
                                    for (int x = 0; x < game.map.width; x++) {
                                        if (game.map.tiles[x][y] == 54) {
                                            posX = x * 16;
                                            posY = y * 16;
                                            state = 6;
                                            moveState = 0;
                                        }
                                    }
                                }
                                break;
                            case 54:
                                for (int y = 0; y < game.map.height; y++) {
                                    for (int x = 0; x < game.map.width; x++) {
                                        if (game.map.tiles[x][y] == 47) {
                                            posX = x * 16;
                                            posY = y * 16;
                                            state = 6;
                                            moveState = 0;
                                        }
                                    }
                                }
                                break;
                            default:
                                System.out.println("fuck getMapIndex" + getMapIndex(posX, posY));
                                break;
                        }
                        if (direction == 3) {
                            direction = 2;
                        } else if (direction == 2) {
                            direction = 3;
                        } else if (direction == 1) {
                            direction = 0;
                        } else if (direction == 0) {
                            direction = 1;
                        }
                    } else {
                        state = 6;
                        moveState = 0;
                    }
            }
        }
    }

    /**
     * True when the tile above the player's tile holds 0 or more; a negative tile value blocks.
     * The bounds test needs 1 <= x <= width - 1 and 1 <= y <= height - 1, so on the top row or
     * left column every move check returns false.
     */
    private boolean canMoveUp() {
        int y = posY / 16;
        int x = posX / 16;
        // tiles is indexed column first, tiles[x][y].
        if (y + 1 <= game.map.height && y - 1 >= 0 && x + 1 <= game.map.width && x - 1 >= 0) {
            if (game.map.tiles[x][y - 1] < 0) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Same bounds test as canMoveUp, reading the tile one row below.
     */
    private boolean canMoveDown() {
        int y = posY / 16;
        int x = posX / 16;
        if (y + 1 <= game.map.height && y - 1 >= 0 && x + 1 <= game.map.width && x - 1 >= 0) {
            if (game.map.tiles[x][y + 1] < 0) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Same bounds test, reading the tile one column left.
     */
    private boolean canMoveLeft() {
        int y = posY / 16;
        int x = posX / 16;
        if (y + 1 <= game.map.height && y - 1 >= 0 && x + 1 <= game.map.width && x - 1 >= 0) {
            if (game.map.tiles[x - 1][y] < 0) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Same bounds test, reading the tile one column right.
     */
    private boolean canMoveRight() {
        int y = posY / 16;
        int x = posX / 16;
        if (y + 1 <= game.map.height && y - 1 >= 0 && x + 1 <= game.map.width && x - 1 >= 0) {
            if (game.map.tiles[x + 1][y] < 0) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the house whose tile position matches exactly, the last one if several match, or
     * null if none do. x and y must be in the same units as House.posX and posY, pixels.
     */
    public House findPropertyAt(int x, int y) {
        House ret = null;
        for (int i = 0; i < game.houses.length; i++) {
            if (game.houses[i].posX == x && game.houses[i].posY == y) {
                ret = game.houses[i];
            }
        }
        return ret;
    }

    /**
     * Returns the last walker whose pixel position equals (x, y) exactly, or null if none does.
     */
    public Player findPlayerAt(int x, int y) {
        Player ret = null;
        for (int i = 0; i < game.walkers.length; i++) {
            if (game.walkers[i].posX == x && game.walkers[i].posY == y) {
                ret = game.walkers[i];
            }
        }
        return ret;
    }

    /**
     * Returns the tile value under posX and posY, or -1 when that tile fails the same bounds test
     * as the move checks. State 13 uses it to pick the transfer destination.
     */
    public int getMapIndex(int mapX, int mapY) {
        int y = posY / 16;
        int x = posX / 16;
        if (y + 1 <= game.map.height && y - 1 >= 0 && x + 1 <= game.map.width && x - 1 >= 0) {
            return game.map.tiles[x][y];
        } else {
            return -1;
        }
    }

    /**
     * Writes -50 into targetXs and targetYs for indexes 0..10 (cardCounts.length), so cardCounts
     * must exist first; slots 11 to 19 keep their values.
     */
    private void clearTargets() {
        for (int i = 0; i < cardCounts.length; i++) {
            targetXs[i] = -50;
            targetYs[i] = -50;
        }
    }
}
