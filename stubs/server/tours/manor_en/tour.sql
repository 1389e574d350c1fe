-- Sample content of the local stand-in for the app's tour server: manor_en (image tour, video stop).
CREATE TABLE rooms (sequence INTEGER, roomnumber TEXT, stopname TEXT, floorname TEXT, floornumber TEXT, audiopath TEXT, imagepath TEXT, map TEXT, transcript TEXT, substoptext TEXT, substops TEXT, lat TEXT, lon TEXT, markerImgPath TEXT, radius TEXT, isAutoPlaying TEXT, available TEXT, multiplay TEXT, "Set" TEXT);
CREATE TABLE substops (stopnumber TEXT, stopname TEXT, mainstop TEXT, mainstoptext TEXT, audiopath TEXT, imagepath TEXT, transcript TEXT);
CREATE TABLE crosspoints (lat TEXT, lon TEXT, radius TEXT, markerImgPath TEXT, FromSet TEXT, ToSet TEXT);
INSERT INTO rooms VALUES ('1', '1', 'Entrance Hall', 'GroundFloor', 'Ground Floor', 'stop1.wav', 'stop1.png', 'floorplan.png', '<p>Welcome to <b>Rose Manor</b>. Call <a href="tel:+15550200">+1 555 0200</a> or see <a href="https://example.org/manor">example.org/manor</a>.</p>', 'More', '', '', '', '', '', '0', 'Yes', '0', '1');
INSERT INTO rooms VALUES ('2', '2', 'Library', 'GroundFloor', 'Ground Floor', 'stop2.wav', 'stop2.png', 'floorplan.png', '<p>The library holds 4000 books.</p>', 'Rare books', '21,22', '', '', '', '', '0', 'Yes', '0', '1');
INSERT INTO rooms VALUES ('3', '3', 'Rose Garden Film', 'FirstFloor', 'First Floor', 'stop3.mp4', 'stop3.png', 'floorplan.png', '<p>A short film about the rose garden.</p>', 'More', '', '', '', '', '', '0', 'Yes', '0', '1');
INSERT INTO rooms VALUES ('4', '4', 'Bedroom', 'FirstFloor', 'First Floor', 'stop4.wav', 'stop4.png', 'floorplan.png', '<p>The main bedroom.</p>', 'More', '', '', '', '', '', '0', 'Yes', '0', '1');
INSERT INTO substops VALUES ('21', 'Atlas of 1790', '2', 'Library', 'sub21.wav', 'sub21.png', '<p>A hand-coloured atlas.</p>');
INSERT INTO substops VALUES ('22', 'Herbal', '2', 'Library', 'sub22.wav', 'sub22.png', '<p>A book of garden plants.</p>');
