-- Schema v0 to v1: seed rows. The unit names are the keys UnitLocalizedHelper maps.

INSERT INTO units(name) VALUES('piece');
INSERT INTO units(name) VALUES('kg');
INSERT INTO units(name) VALUES('lit');
INSERT INTO units(name) VALUES('gr');
INSERT INTO units(name) VALUES('dkg');
INSERT INTO units(name) VALUES('cm');
INSERT INTO units(name) VALUES('package');
INSERT INTO units(name) VALUES('ounce');
INSERT INTO units(name) VALUES('pound');
INSERT INTO units(name) VALUES('fl oz');
INSERT INTO units(name) VALUES('pint');
INSERT INTO units(name) VALUES('inch');
INSERT INTO units(name) VALUES('foot');
INSERT INTO units(name) VALUES('bottle');
INSERT INTO units(name) VALUES('box');
INSERT INTO units(name) VALUES('unit');
INSERT INTO units(name) VALUES('can');
INSERT INTO units(name) VALUES('pair');
INSERT INTO units(name) VALUES('m');

-- Read by DbHelper.getOldDbSchemaVersion; "1" means no further migration.
INSERT INTO settings(id, value) VALUES('DATABASE_VERSION', '1');
