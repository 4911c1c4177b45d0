var SignalR = { connect: function () { return false; } };
