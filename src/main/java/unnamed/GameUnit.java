package unnamed;

import MLand.MLand_2;

import javax.microedition.lcdui.Graphics;

// A unit on the battle map with its stats, movement and combat actions
public final class GameUnit {

	public AnimatedSprite sprite = null;

	private int direction;
	/**
	 * Walking frames are direction*3+1 and +2; standing is direction*3.
	 */
	public int animPhase; // toggles between 0 and 1 while walking
	public boolean hasDirections; // sprite sheet has walking frames per direction
	public boolean dead = false;
	public boolean actedThisTurn; // acted this turn
	public boolean hasMoved;

	public String name;
	public int unitType;
	public int team; // 0 = player side
	public int moveRange;
	public int moveSpeed = 4;
	public int attackRange;
	public int iconIndex;
	public int unitClass;
	public int level;
	public int maxHp;
	public int maxEnergy;
	public int hp;
	public int mp;
	public int attack;
	public int defense;
	public int magic;
	public int magicDefense;
	public int experience;
	public int damage;
	public int tileX;
	public int tileY;
	public int zone;
	
	public boolean ready = true;
	public Point destination; // tile chosen as the move destination
	
	public GameUnit target = null;
	public boolean blocked = false;
	
	public GameUnit spellTarget = null;
	public GameUnit propTarget = null;
	public int amount;
	public int itemValue;
	
	public byte[] itemSlots = {-1,-1,-1,-1,-1};

	public static int gold;
	

	/**
	 * GameCanvas.playerSprites[imgIndex] must be loaded, because setImage divides its size by the
	 * frame size.
	 */
	public GameUnit(int imgIndex, boolean hasdirs, int unitTeam, int width, int height) {
		hasDirections = hasdirs;
		team = unitTeam;
		sprite = new AnimatedSprite(width, height);
		sprite.setImage(imgIndex);
	}

	// renders the unit to the given graphics object
	public final void draw(Graphics g) {
		if (!dead) sprite.draw(g);
	}
	
	// places the unit on the given tile
	public final void moveTo(int p_tileX, int p_tileY) {
		// tiles is indexed [row=tileY][column=tileX]. The old tile is released before the new one
		// is taken.
		GameCanvas.tiles[tileY][tileX].unit = null;
		tileX = p_tileX;
		tileY = p_tileY;
		GameCanvas.tiles[tileY][tileX].unit = this;
		
		Point p = GameCanvas.toScreenPoint(p_tileX, p_tileY);
		
		// The sprite is centred in a 40 px wide tile, with its bottom edge 14 px below p.y. For a
		// 32 px sprite, y = p.y - 18.
		sprite.x = p.x + ((40 - sprite.width) / 2);
		sprite.y = p.y - (sprite.height - 20) - 6;
	}

	// walks one tile towards (px, py), scrolling the map along with the sprite
	private void animateMoveTo(int px, int py) {
		int nx = 0, ny = 0;

		if (GameCanvas.stopped) {
			return;
		}
		// states the direction in which the unit will move
		if (px == tileX) {
			if (py < tileY) {
				direction = 2;
			} else {
				direction = 0;
			}
		} else {
			if (px < tileX) {
				direction = 3;
			} else {
				direction = 1;
			}
		}
		// Set before the steps, so TileMap treats the unit as standing on the destination
		// decoration.
		updateZone(px, py);		
		// animate sprite in steps
		for (int i = 0; i < 5; i++) {
			animPhase = animPhase ^ 1;
			if (hasDirections) {
				sprite.frame = (direction * 3) + animPhase + 1;
			} else {
				sprite.frame = direction;
			}
			switch (direction) {
				case 0:
					nx = -moveSpeed;
					ny = moveSpeed >> 1;
					break;
				case 1:
					nx = moveSpeed;
					ny = moveSpeed >> 1;
					break;
				case 2:
					nx = moveSpeed;
					ny = -moveSpeed >> 1;
					break;
				case 3:
					nx = -moveSpeed;
					ny = -moveSpeed >> 1;
					break;
			}
			// move sprite in correct direction
			sprite.move(nx, ny);
			// scroll tilemap in the opposite direction from sprite movement
			GameCanvas.scrollMap(-nx, -ny, true);
			MLand_2.gameCanvas.repaint(); // request screen redraw
			MLand_2.gameCanvas.serviceRepaints();
			// wait while the game is paused
			while (MLand_2.paused) {
				GameCanvas.sleep(1L);
				if (GameCanvas.stopped) {
					return;
				}
			}
		}
		// Only position fields change here; tile occupancy is left to the caller.
		tileX = px;
		tileY = py;
		
	}
	
	// retraces the cost map back to the start recursively, then walks each step
	public final void walkPath(int x2, int y2, int cost) {
		// Recurses back to the cost-0 start tile, then animates one step per level while
		// unwinding. Depth equals cost. Ties go to row up, row down, column left, then column
		// right.
		if (GameCanvas.stopped) {
			return;
		}
		if (cost == 0) { // end recursion on zero cost
			return;
		}
		
		// if y coordinate can be changed, then do it
		if (y2 > 0
				&& GameCanvas.tiles[y2 - 1][x2].steps == cost - 1
				&& GameCanvas.tiles[y2 - 1][x2].mark != 0) {
			walkPath(x2, y2 - 1, cost - 1);
			animateMoveTo(x2, y2);
			if (GameCanvas.stopped) {
				return;
			}
		} else if (y2 < GameCanvas.mapWidth - 1
				&& GameCanvas.tiles[y2 + 1][x2].steps == cost - 1
				&& GameCanvas.tiles[y2 + 1][x2].mark != 0) {
			walkPath(x2, y2 + 1, cost - 1);
			animateMoveTo(x2, y2);
			if (GameCanvas.stopped) {
				return;
			}
		}
		// else try changing x coordinate
		else if (x2 > 0
				&& GameCanvas.tiles[y2][x2 - 1].steps == cost - 1
				&& GameCanvas.tiles[y2][x2 - 1].mark != 0) {
			walkPath(x2 - 1, y2, cost - 1);
			animateMoveTo(x2, y2);
			if (GameCanvas.stopped) {
				return;
			}
		} else if (x2 < GameCanvas.mapHeight - 1
				&& GameCanvas.tiles[y2][x2 + 1].steps == cost - 1
				&& GameCanvas.tiles[y2][x2 + 1].mark != 0) {
			walkPath(x2 + 1, y2, cost - 1);
			animateMoveTo(x2, y2);
			if (GameCanvas.stopped) {
				return;
			}
		}
	}

	public final void updateZone(int x2, int y2) {
		zone = GameCanvas.zoneMap[y2][x2];
	}

	// shows the standing frame for the current direction
	public final void refreshSprite() {
		ready = true;
		if (hasDirections) {
			sprite.frame = direction * 3;
		} else {
			sprite.frame = direction;
		}
		MLand_2.gameCanvas.repaint();
	}
	
	// attacks target if it is within attack range
	public final void attack() {
		
		// target must be non-null; blocked suppresses the attack entirely.
		if (!blocked && GameCanvas.manhattanDistance(target.tileX, target.tileY, tileX, tileY) <= attackRange)
		{
			GameCanvas.centerOnTile(tileX, tileY);
			GameCanvas.infoBar.clearPlayer();
			
			// in game mode 3 player units deal 1000 damage and others 1
			if (GameCanvas.gameMode == 3) {
				if (team == 0) {
					damage = 1000;
				} else {
					damage = 1;
				}
			} else {
				// Example: attack 10, defense 20 gives 5. A defense of 0 throws
				// ArithmeticException.
				damage = (this.attack * this.attack) / target.defense;
				
			}
			
			//If the damage is less than 1, it become 1
			if (damage < 1) {
				damage = 1;
			}
			// attacker and target turn to face each other
			if (this.tileX > target.tileX) {
				direction = 3;
				target.direction = 1;
			} else if (this.tileX < target.tileX) {
				direction = 1;
				target.direction = 3;
			} else if (this.tileY > target.tileY) {
				direction = 2;
				target.direction = 0;
			} else {
				direction = 0;
				target.direction = 2;
			}
			//Refresh image
			refreshSprite();
			target.refreshSprite();
			
			//damage animation frame
			GameCanvas.frameIndex = 0;
			GameCanvas.showDamage = true;
			// Three synchronous repaints with frameIndex 0, 1, 2 play the hit animation before hp
			// changes.
			for (int i = 0; i < 3; i++) {
				MLand_2.gameCanvas.repaint(); // request screen redraw
				MLand_2.gameCanvas.serviceRepaints();
				GameCanvas.frameIndex++;
			}
			
			GameCanvas.showDamage = false;
			System.out.println(unitType + " attack:" + target.unitType + "  " + damage);
			
			target.hp -= damage;
			if (target.hp <= 0) {
				target.dead = true;
				GameCanvas.tiles[target.tileY][target.tileX].unit = null;
				// Base is 10 + 2*(target level - own level), times 5 on a kill. Level 8 vs 5
				// gives 16, or 80 for a kill; the result can be negative.
				this.experience += (10 + ((target.level - this.level) << 1)) * 5;
			} else {
				this.experience += 10 + ((target.level - this.level) << 1);
			}
			// assign experience and check for level up
			if (team == 0) GameCanvas.levelUp(this);
			

			actedThisTurn = true;

			MLand_2.gameCanvas.repaint();

		}
	}

	//Magic Function
	//Based magic type,apply corresponding effect
	public final void castMagic(int magicMode, int range) {

		if (GameCanvas.manhattanDistance(spellTarget.tileX, spellTarget.tileY, tileX, tileY) <= range)
		{
			GameCanvas.centerOnTile(tileX, tileY);
			GameCanvas.infoBar.clearPlayer();
			
			if (magicMode == 1) {//技能 根据法力来算
				// Integer division first: magic 25 and magicDefense 10 give -20 + power.
				// magicDefense 0 throws.
				amount = -(this.magic / spellTarget.magicDefense) * 10 + ShopData.spellPowers[ShopData.spellIndex];
			} else {
				amount = ShopData.spellPowers[ShopData.spellIndex];
			}		

			//spell animation frame
			GameCanvas.frameIndex = 0;
			GameCanvas.showHeal = (magicMode == 0 ? true : false);
			GameCanvas.showStatus = (magicMode == 1 ? true : false);
			for (int i = 0; i < 3; i++) {
				MLand_2.gameCanvas.repaint(); // request screen redraw
				MLand_2.gameCanvas.serviceRepaints();
				GameCanvas.frameIndex++;
			}
			
			GameCanvas.showStatus = false;
			GameCanvas.showHeal = false;
			System.out.println(unitType + " magic:" + spellTarget.unitType + "  " + amount);
			
			//spell effect
			spellTarget.hp += amount;
			
			// hp is capped at maxHp but has no lower bound here; a drop to 0 or below kills below.
			if (spellTarget.hp > spellTarget.maxHp) spellTarget.hp = spellTarget.maxHp;
			
			//mp reduce
			mp -= ShopData.spellCosts[ShopData.spellIndex];
			if (mp < 0) {
				mp = 0;
			}
			
			if (spellTarget.hp <= 0) {
				spellTarget.dead = true;
				GameCanvas.tiles[spellTarget.tileY][spellTarget.tileX].unit = null;
				this.experience += 50;
			} else {
				this.experience += 10;
			}
			// assign experience and check for level up
			if (team == 0) GameCanvas.levelUp(this);
			
			actedThisTurn = true;
			MLand_2.gameCanvas.repaint();

		}
	}

	// uses the selected item on propTarget
	public final void useProp(int magicMode, int range) {

		if (GameCanvas.manhattanDistance(propTarget.tileX, propTarget.tileY, tileX, tileY) <= range)
		{
			GameCanvas.centerOnTile(tileX, tileY);
			GameCanvas.infoBar.clearPlayer();
				
			itemValue = ItemManager.itemValues[ItemManager.selectedItem];
			amount = itemValue;
			
			//item animation frame
			GameCanvas.frameIndex = 0;
			GameCanvas.showHeal = (magicMode == 0 ? true : false);
			GameCanvas.showStatus = (magicMode == 1 ? true : false);
			// Aliased so spellTarget names the item's target during the shared animation.
			this.spellTarget = this.propTarget;

			for (int i = 0; i < 3; i++) {
				MLand_2.gameCanvas.repaint(); // request screen redraw
				MLand_2.gameCanvas.serviceRepaints();
				GameCanvas.frameIndex++;
			}
			
			GameCanvas.showStatus = false;
			GameCanvas.showHeal = false;
			System.out.println(unitType + " prop:" + propTarget.unitType + "  " + itemValue);
			
			//Update item
			ItemManager.useItem(this);

			actedThisTurn = true;

		}
	}

	// computer-controlled turn: pick a destination and target, move, then act
	public final void takeTurn() {
		GameCanvas.selectedUnit = this;
		GameCanvas.resetTiles(false);
		GameCanvas.markReachable(tileX, tileY, moveRange, (byte) 1);
		// The unit's own tile counts as a candidate at cost 0, which is also where walkPath stops.
		GameCanvas.tiles[tileY][tileX].mark = 1;
		GameCanvas.tiles[tileY][tileX].steps = 0;
		GameCanvas.moveMode = true;
		GameCanvas.actionType = 1;
		
		//刷新准备界面
		MLand_2.gameCanvas.repaint();
		MLand_2.gameCanvas.serviceRepaints();

		// determine which player to attack
		target = null;
		spellTarget = null;
		int bestPriority = -99999999;
		int bestIndex = 0;
		// x walks rows (around tileY) and y walks columns, matching tiles[x][y].
		int firstRow = tileY - moveRange;
		int lastRow = tileY + moveRange;
		int firstColumn = tileX - moveRange;
		int lastColumn = tileX + moveRange;
		for (int x = firstRow; x <= lastRow; x++) {
			for (int y = firstColumn; y <= lastColumn; y++) {
				if (!(x >= 0 && x < GameCanvas.mapWidth && y >= 0 && y < GameCanvas.mapHeight)) continue;
				if (GameCanvas.tiles[x][y].mark == 1) {
					int priority;
					for (int i = 0; i < GameCanvas.units.length; i++) {
						// only living player-side units are candidates
						if (GameCanvas.units[i] == null) {
							continue;
						} else if (!(GameCanvas.units[i].team == 0)) {
							continue;
						} else if (!(GameCanvas.units[i].dead)) {
						} else {
							continue;
						}
						// prefer cheap tiles near weak, strong-hitting targets
						if ((priority = -GameCanvas.tiles[x][y].steps
									- (GameCanvas.manhattanDistance(GameCanvas.units[i].tileX, GameCanvas.units[i].tileY, y, x) << 3)
									- GameCanvas.units[i].hp + GameCanvas.units[i].attack) > bestPriority) {
							bestPriority = priority;
							// Point takes (column, row).
							destination = new Point(y, x);
							target = GameCanvas.units[i];
						}
					}
				}
			}
		}
		// move to the chosen tile
		MLand_2.gameCanvas.onTileTapped(destination.x, destination.y);

		// Cleared so the fallback below can tell whether any action landed.
		actedThisTurn = false;
		if (target != null) {
			if (unitClass == 0) {
				attack();
			} else if (unitClass == 1) {
				byte[] allSpells = GameCanvas.getSpellIndices(unitClass, this.level, 1);
				if (allSpells.length > 0) {
					// try the first affordable spell in range, from the end of the list
					for (int i = allSpells.length - 1; i >= 0; i--) {
						if ((ShopData.spellCosts[allSpells[i]] <= this.mp)
										&& (GameCanvas.manhattanDistance(target.tileX, target.tileY, tileX, tileY) <= (ShopData.spellRanges[allSpells[i]]))) {
							spellTarget = target;
							ShopData.spellIndex = allSpells[i];
							System.out.println(ShopData.spellIndex);
							castMagic(1, ShopData.spellRanges[ShopData.spellIndex]);
							break;
						}
					}
				}
				// If no spell fit, a plain attack is tried.
				if (!actedThisTurn) {
					attack();
				}
			}

			// in case could not reach target, attack available target nearby!
			if (!actedThisTurn && GameCanvas.manhattanDistance(target.tileX, target.tileY, tileX, tileY) > attackRange) {
				int rowFrom = tileY - attackRange;
				int rowTo = tileY + attackRange;
				int colFrom = tileX - attackRange;
				int colTo = tileX + attackRange;

				for (int x = rowFrom; x <= rowTo; x++) {
					for (int y = colFrom; y <= colTo; y++) {
						if (!(x >= 0 && x < GameCanvas.mapWidth && y >= 0 && y < GameCanvas.mapHeight)) continue;
						if (GameCanvas.manhattanDistance(y, x, tileX, tileY) <= attackRange
									&& !actedThisTurn) {
							if ((GameCanvas.tiles[x][y].unit != null)
										&& (GameCanvas.tiles[x][y].unit.team == 0)
										&& (!GameCanvas.tiles[x][y].unit.dead)) {
								target = GameCanvas.tiles[x][y].unit;
								attack();
							}
						}
					}
				}
			}

		}

	}

	
}
