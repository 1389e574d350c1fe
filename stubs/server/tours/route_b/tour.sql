-- Sample content of the local stand-in for the app's ride server: route_b (map ride).
CREATE TABLE rooms (sequence TEXT, roomnumber TEXT, stopname TEXT, floorname TEXT, floornumber TEXT, audiopath TEXT, imagepath TEXT, map TEXT, transcript TEXT, substoptext TEXT, substops TEXT, lat TEXT, lon TEXT, markerImgPath TEXT, radius TEXT, isAutoPlaying TEXT, available TEXT, multiplay TEXT, "Set" TEXT);
CREATE TABLE substops (stopnumber TEXT, stopname TEXT, mainstop TEXT, mainstoptext TEXT, audiopath TEXT, imagepath TEXT, transcript TEXT);
CREATE TABLE crosspoints (lat TEXT, lon TEXT, radius TEXT, markerImgPath TEXT, FromSet TEXT, ToSet TEXT);
INSERT INTO rooms VALUES ('1', '1', 'Old Mill', 'Ride', 'Ride', 'stop1.wav', 'stop1.png', '', '<p>Start of route B. Help: <a href="tel:+15550301">+1 555 0301</a>, see <a href="https://example.org/route-b">example.org/route-b</a>.</p>', 'More', '', '47.366800', '8.548100', 'MarkerImages/marker1.png', '35', '1', 'Yes', '0', '1');
INSERT INTO rooms VALUES ('2', '2', 'Bridge', 'Ride', 'Ride', 'stop2.wav', 'stop2.png', '', '<p>The stone bridge.</p>', 'More', '', '47.367653', '8.548100', 'MarkerImages/marker2.png', '35', '1', 'Yes', '0', '1');
INSERT INTO rooms VALUES ('3', '3', 'Lookout', 'Ride', 'Ride', 'stop3.wav', 'stop3.png', '', '<p>End of route B.</p>', 'More', '', '47.367968', '8.546906', 'MarkerImages/marker3.png', '35', '1', 'Yes', '0', '1');
