-- Sample content of the local stand-in for the app's tour server: castle_en (map tour).
CREATE TABLE rooms (sequence INTEGER, roomnumber TEXT, stopname TEXT, floorname TEXT, floornumber TEXT, audiopath TEXT, imagepath TEXT, map TEXT, transcript TEXT, substoptext TEXT, substops TEXT, lat TEXT, lon TEXT, markerImgPath TEXT, radius TEXT, isAutoPlaying TEXT, available TEXT, multiplay TEXT, "Set" TEXT);
CREATE TABLE substops (stopnumber TEXT, stopname TEXT, mainstop TEXT, mainstoptext TEXT, audiopath TEXT, imagepath TEXT, transcript TEXT);
CREATE TABLE crosspoints (lat TEXT, lon TEXT, radius TEXT, markerImgPath TEXT, FromSet TEXT, ToSet TEXT);
INSERT INTO rooms VALUES ('1', '1', 'Castle Gate', 'Grounds', 'Grounds', 'stop1.wav', 'stop1.png', '', '<p>Welcome to the <b>Old Castle</b>. Questions? Call <a href="tel:+15550100">+1 555 0100</a> or see <a href="https://example.org/castle">example.org/castle</a>.</p>', 'More', '', '47.370000', '8.539000', 'MarkerImages/marker1.png', '30', '1', 'Yes', '0', '1');
INSERT INTO rooms VALUES ('2', '2', 'Courtyard', 'Grounds', 'Grounds', 'stop2.wav', 'stop2.png', '', '<p>The courtyard held the market.</p>', 'More', '', '47.370898', '8.539265', 'MarkerImages/marker2.png', '30', '1', 'Yes', '1', '1');
INSERT INTO rooms VALUES ('3', '3', 'Great Hall', 'Keep', 'Keep', 'stop3.wav', 'stop3.png', '', '<p>The great hall and its <i>tapestries</i>.</p>', 'Tapestries', '31,32', '47.371078', '8.540592', 'MarkerImages/marker3.png', '30', '1', 'Yes', '0', '1');
INSERT INTO rooms VALUES ('4', '4', 'Chapel', 'Keep', 'Keep', 'stop4.wav', 'stop4.png', '', '<p>The chapel, built in 1320.</p>', 'More', '', '47.370449', '8.541653', 'MarkerImages/marker4.png', '30', '1', 'Yes', '0', '2');
INSERT INTO rooms VALUES ('5', '5', 'North Tower', 'Keep', 'Keep', 'stop5.wav', 'stop5.png', '', '<p>The view from the tower. Tickets: <a href="tel:+15550101">+1 555 0101</a>.</p>', 'The bells', '51', '47.369731', '8.540592', 'MarkerImages/marker5.png', '30', '1', 'Yes', '0', '3');
INSERT INTO substops VALUES ('31', 'North tapestry', '3', 'Great Hall', 'sub31.wav', 'sub31.png', '<p>A hunting scene.</p>');
INSERT INTO substops VALUES ('32', 'South tapestry', '3', 'Great Hall', 'sub32.wav', 'sub32.png', '<p>A harvest scene.</p>');
INSERT INTO substops VALUES ('51', 'The bells', '5', 'North Tower', 'sub51.wav', 'sub51.png', '<p>Three bells, cast in 1650.</p>');
INSERT INTO crosspoints VALUES ('47.370764', '8.541122', '15', 'MarkerImages/cross1.png', '1', '2');
INSERT INTO crosspoints VALUES ('47.370090', '8.541122', '15', 'MarkerImages/cross2.png', '2', '3');
